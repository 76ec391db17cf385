// Stand-in for Facebook's SDK (com.facebook.share.model.ShareContent): the common type of the
// contents a share dialog shows.
package com.facebook.share.model;

public abstract class ShareContent {
}
