/*
 * Plain holder with public fields; width and height stay 0 and fmt null until something fills
 * them.
 */
package cn.galbelor.tieba.background.data;

/**
 * An image message's picture as the server describes it: its id and format and its size in
 * pixels (ChatMessage.getOrParseImage fills it from the message content).
 */
public class ServerImage {
    public long postImageId;
    public String fmt;
    public int width;
    public int height;
}
