/*
 * Extension point: turns an attachment link into the link the user opens.
 */
package kd.sdk.hr.hlcm.business.domain.attachment;

public interface IHLCMAttachmentService {

    String getRealPreviewUrl(String attachmentUrl);

    String getRealDownloadUrl(String attachmentUrl);
}
