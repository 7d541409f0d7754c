/*
 * Status of a sign-flow activity; only named in ISignManageService signatures.
 */
package kd.hr.hlcm.common.enums;

public enum ActivityStatusEnum {
}
