/*
 * Default attachment links: the link as given.
 */
package kd.hr.hlcm.business.domian.proxy.impl;

import kd.sdk.hr.hlcm.business.domain.attachment.IHLCMAttachmentService;

/**
 * Both methods return their argument unchanged, null and empty strings included, so the preview
 * and download links for an attachment are always the same string.
 */
public class HLCMAttachmentService implements IHLCMAttachmentService {

    @Override
    public String getRealPreviewUrl(String attachmentUrl) {
        return attachmentUrl;
    }

    @Override
    public String getRealDownloadUrl(String attachmentUrl) {
        return attachmentUrl;
    }
}
