/*
 * Callback through which the link lookups deliver their parsed Download lists.
 */
package com.david.downloadvideo.interfaces;

import com.david.downloadvideo.objects.Download;

import java.util.List;

public interface OnGetLink {

    void onCompleted(List<Download> downloads);

}
