/*
 * Default cancel validation: adds nothing, so the validation runs.
 */
package kd.hr.hlcm.business.domian.proxy.impl;

import kd.sdk.hr.hlcm.business.domain.validator.ICancelValidate;

public class CancelValidate implements ICancelValidate {
}
