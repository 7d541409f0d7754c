/*
 * Extension point: an extension implementing it decides whether a cancel validation runs.
 */
package kd.sdk.hr.hlcm.business.domain.validator;

public interface ICancelValidate {
}
