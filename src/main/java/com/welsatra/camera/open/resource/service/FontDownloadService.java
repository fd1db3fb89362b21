/*
 * Download service specialised for LocaledFont items; it adds no methods.
 */
package com.welsatra.camera.open.resource.service;

import com.welsatra.camera.open.resource.model.font.LocaledFont;

public interface FontDownloadService extends DownloadService<LocaledFont> {
}
