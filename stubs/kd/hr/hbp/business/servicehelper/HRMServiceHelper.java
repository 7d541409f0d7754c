// Stand-in for the HR base platform's remote-call helper: dispatches app + service + method to the
// local stand-in services in kd.hr.stub.*, by method name and argument count.
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.hr.stub.hbpm.HBPMServiceStandIn;
import kd.hr.stub.hrcs.HRCSDocumentServiceStandIn;
import kd.hr.stub.hrcs.HRCSKeywordMappingServiceStandIn;
import kd.hr.stub.hrcs.HRCSMessageServiceStandIn;
import kd.hr.stub.hrcs.HRCSServiceStandIn;
import kd.hr.stub.hspm.HSPMServiceStandIn;
import kd.hr.stub.hspm.ReviseRecordServiceStandIn;

public class HRMServiceHelper {

    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("hspm/IHSPMService", new HSPMServiceStandIn());
        SERVICES.put("hspm/IReviseRecordService", new ReviseRecordServiceStandIn());
        SERVICES.put("hrcs/IHRCSKeywordMappingService", new HRCSKeywordMappingServiceStandIn());
        SERVICES.put("hrcs/IHRCSService", new HRCSServiceStandIn());
        SERVICES.put("hrcs/IHRCSDocumentService", new HRCSDocumentServiceStandIn());
        SERVICES.put("hrcs/IHRCSMessageService", new HRCSMessageServiceStandIn());
        SERVICES.put("hbpm/IHBPMService", new HBPMServiceStandIn());
    }

    private HRMServiceHelper() {
    }

    public static Object invokeHRService(String app, String service, String method, Object[] args) {
        Object target = SERVICES.get(app + "/" + service);
        if (target == null) {
            throw new KDBizException("unknown service " + app + "/" + service);
        }
        Object[] params = args == null ? new Object[0] : args;
        Method found = Arrays.stream(target.getClass().getMethods())
                .filter(m -> m.getName().equals(method) && m.getParameterCount() == params.length)
                .findFirst()
                .orElseThrow(() -> new KDBizException("unknown method " + app + "/" + service + "." + method));
        try {
            return found.invoke(target, params);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new KDBizException(e.getCause().toString());
        } catch (IllegalAccessException e) {
            throw new KDBizException(e.toString());
        }
    }

    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        return invokeHRService(app, service, method, args);
    }
}
