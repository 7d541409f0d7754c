/*
 * Resolves the module's service interfaces to their implementations, one shared instance per
 * interface, created on first use.
 */
package kd.hr.hlcm.business.domian.service;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import kd.hr.hlcm.business.domian.service.hbpm.IHbpmService;
import kd.hr.hlcm.business.domian.service.hbpm.impl.HbpmServiceImpl;
import kd.hr.hlcm.business.domian.service.hismodel.IContractHisModel;
import kd.hr.hlcm.business.domian.service.hismodel.impl.ContractHisModel;
import kd.hr.hlcm.business.domian.service.hpfs.IDevConfigService;
import kd.hr.hlcm.business.domian.service.hpfs.impl.DevConfigServiceImpl;
import kd.hr.hlcm.business.domian.service.hrcs.IHRCSService;
import kd.hr.hlcm.business.domian.service.hrcs.impl.HRCSServiceImpl;
import kd.hr.hlcm.business.domian.service.hspm.IHSPMFileService;
import kd.hr.hlcm.business.domian.service.hspm.impl.IHSPMFileFileServiceImpl;
import kd.hr.hlcm.business.domian.service.log.IInvalidLogService;
import kd.hr.hlcm.business.domian.service.log.impl.InvalidLogServiceImpl;
import kd.hr.hlcm.business.domian.service.message.ISendMessageService;
import kd.hr.hlcm.business.domian.service.message.impl.SendMessageServiceImpl;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.domian.service.signmgt.impl.SignManageServiceImpl;
import kd.hr.hlcm.business.domian.service.sync.ISyncPersonInfoService;
import kd.hr.hlcm.business.domian.service.sync.impl.SyncPersonInfoServiceImpl;

public final class ServiceFactory {

    /**
     * The map from interface to constructor. It is filled once in the static block and only read
     * after class initialisation.
     */
    private static final Map<Class<?>, Supplier<?>> IMPLEMENTATIONS = new HashMap<>(16);

    /**
     * Cache of created instances keyed by interface. ConcurrentHashMap.computeIfAbsent runs the
     * supplier at most once per key, even with concurrent callers, so all callers share one
     * instance and any state it keeps.
     */
    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>(16);

    static {
        // Nine interfaces are registered here. An interface not listed has no supplier.
        IMPLEMENTATIONS.put(IDevConfigService.class, DevConfigServiceImpl::new);
        IMPLEMENTATIONS.put(IHSPMFileService.class, IHSPMFileFileServiceImpl::new);
        IMPLEMENTATIONS.put(ISyncPersonInfoService.class, SyncPersonInfoServiceImpl::new);
        IMPLEMENTATIONS.put(IHRCSService.class, HRCSServiceImpl::new);
        IMPLEMENTATIONS.put(ISignManageService.class, SignManageServiceImpl::new);
        IMPLEMENTATIONS.put(IInvalidLogService.class, InvalidLogServiceImpl::new);
        IMPLEMENTATIONS.put(IHbpmService.class, HbpmServiceImpl::new);
        IMPLEMENTATIONS.put(ISendMessageService.class, SendMessageServiceImpl::new);
        IMPLEMENTATIONS.put(IContractHisModel.class, ContractHisModel::new);
    }

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> serviceClass) {
        // The supplier runs only on the first request for an interface, and later calls return the
        // cached object. For an unregistered class, IMPLEMENTATIONS.get returns null and calling
        // get on it throws NullPointerException. cast checks the stored object against the
        // requested type.
        return serviceClass.cast(INSTANCES.computeIfAbsent(serviceClass, key -> IMPLEMENTATIONS.get(key).get()));
    }
}
