// Stand-in for the RongCloud IM ImageMessage: the IM service can't be had here; the app only tests for the type.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
}
