// Stand-in for the HR base platform's API response (kd.hr.hbp.common.api.HrApiResponse):
// a success flag, an error message and the data.
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {

    private final boolean success;
    private final String errorMessage;
    private final T data;

    private HrApiResponse(boolean success, String errorMessage, T data) {
        this.success = success;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public static <T> HrApiResponse<T> success(T data) {
        return new HrApiResponse<>(true, null, data);
    }

    public static <T> HrApiResponse<T> fail(String errorMessage) {
        return new HrApiResponse<>(false, errorMessage, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getData() {
        return data;
    }
}
