/*
 * Declares a public class in the managers package with no fields or methods.
 */
package com.david.downloadvideo.managers;

public class GetLinkDownloadWithgetlinkfsdotCom {
}
