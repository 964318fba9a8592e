// Stand-in for the Facebook SDK's ShareContent: what link and photo shares have in common.
package com.facebook.share.model;

public abstract class ShareContent {
}
