// Stand-in for Facebook's SDK (com.facebook.share.model.ShareLinkContent): a shared link; only
// its type is used (ShareDialog.canShow).
package com.facebook.share.model;

public final class ShareLinkContent extends ShareContent {
}
