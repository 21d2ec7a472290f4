// Stand-in for the Facebook SDK's ShareContent: base of everything ShareApi can post.
package com.facebook.share.model;

public abstract class ShareContent {
}
