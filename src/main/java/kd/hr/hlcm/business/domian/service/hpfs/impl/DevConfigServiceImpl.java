/*
 * Reads comma-separated labor relation type ids from the development parameter configuration, one
 * key per protocol type, and falls back to fixed enum defaults when nothing usable is configured.
 * Both public parse methods go through parseLaborTypes, and parseConLaborName turns a set of ids
 * into display names joined by slashes.
 */
package kd.hr.hlcm.business.domian.service.hpfs.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.hpfs.IDevConfigService;
import kd.hr.hlcm.common.enums.LabRelTypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;
import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;

public class DevConfigServiceImpl implements IDevConfigService {

    private static final Log LOGGER = LogFactory.getLog(DevConfigServiceImpl.class);

    @Override
    public Set<Long> parseConLaborTypes() {

        // An empty result yields only the employment type, whether the key is unset or every entry
        // was skipped.
        Set<Long> result = parseLaborTypes(ProtocolTypeEnum.CON);
        if (CollectionUtils.isEmpty(result)) {
            return Sets.newHashSet(LabRelTypeEnum.EMPLOYMENT.getCombKey());
        }

        return result;
    }

    @Override
    public Set<Long> parseYgLaborTypes() {

        Set<Long> result = parseLaborTypes(ProtocolTypeEnum.YG);
        // Without configuration the defaults are the internship, labor service, reemployment and
        // outer class types.
        if (CollectionUtils.isEmpty(result)) {
            return Sets.newHashSet(LabRelTypeEnum.INTERNSHIP.getCombKey(), LabRelTypeEnum.LABORSERVICE.getCombKey(), LabRelTypeEnum.REEMPLOYMENT.getCombKey(), LabRelTypeEnum.OUTERCLASS.getCombKey());
        }

        return result;
    }

    /**
     * 解析劳动关系类型
     *
     * @param protocolTypeEnum 协议类型
     * @return 劳动关系类型 IDs
     */
    private Set<Long> parseLaborTypes(ProtocolTypeEnum protocolTypeEnum) {
        // For ProtocolTypeEnum.CON the key is hlcm_con_laborreltypecls; Locale.ROOT keeps the
        // lowercasing independent of the server locale.
        String key = String.format(Locale.ROOT, "hlcm_%s_laborreltypecls", protocolTypeEnum.name().toLowerCase(Locale.ROOT));
        String laborTypes = IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey(key);

        LOGGER.info("key|{},value|{}", key, laborTypes);
        if (HRStringUtils.isEmpty(laborTypes)) {
            return new HashSet<>();
        }

        final String[] lines = HRStringUtils.split(laborTypes, ",");

        Set<Long> result = Sets.newHashSetWithExpectedSize(lines.length);
        for (String line : lines) {
            // Non-numeric entries are dropped, so a value of 1,abc,2 gives the set {1, 2}, and a
            // repeated id is stored once.
            if (HRStringUtils.isEmpty(line) || !HRStringUtils.isNumeric(line)) {
                continue;
            }

            // A numeric entry too large for a long makes parseLong throw.
            result.add(Long.parseLong(line));
        }

        LOGGER.info("result|{}", result);
        return result;
    }

    @Override
    public String parseConLaborName(Set<Long> conLaborTypes) {
        // 劳动关系类型：id->名称 的映射
        Map<Long, String> idNameMap = Stream.of(LabRelTypeEnum.values())
                .collect(Collectors.toMap(LabRelTypeEnum::getCombKey, type -> type.getDesc().loadKDString(), (k1, k2) -> k1));
        final List<String> names = Lists.newArrayListWithCapacity(idNameMap.size());

        // Names follow the iteration order of the given set, so for ids {a, b} the result reads
        // nameA/nameB; an id with no name is left out.
        conLaborTypes.stream().map(idNameMap::get).filter(Objects::nonNull).forEach(names::add);

        return String.join("/", names);
    }
}
