// Stand-in for the history model's response (kd.hr.hbp...newhismodel.HisResponse):
// a code ("200" on success), an error message and the data.
package kd.hr.hbp.business.domain.model.newhismodel;

public class HisResponse<T> {

    private static final String SUCCESS = "200";

    private final String code;
    private final String errorMessage;
    private final T data;

    private HisResponse(String code, String errorMessage, T data) {
        this.code = code;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public static <T> HisResponse<T> success(T data) {
        return new HisResponse<>(SUCCESS, null, data);
    }

    public static <T> HisResponse<T> fail(String code, String errorMessage) {
        return new HisResponse<>(code, errorMessage, null);
    }

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getData() {
        return data;
    }
}
