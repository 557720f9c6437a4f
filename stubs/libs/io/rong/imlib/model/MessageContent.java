// Stand-in for the RongCloud IM message content base: the IM service can't be had here.
package io.rong.imlib.model;

public abstract class MessageContent {
}
