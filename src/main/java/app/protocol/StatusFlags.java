/*
 * Keeps only the boolean passed as isOwner; the byte array argument is not stored.
 */
package app.protocol;

public final class StatusFlags {
    public final boolean flag;

    public StatusFlags(byte[]statusParts, boolean isOwner) {
        flag=isOwner;
    }

}
