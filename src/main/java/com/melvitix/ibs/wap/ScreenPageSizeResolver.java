package com.melvitix.ibs.wap;

import com.melvitix.pe.channel.http.WAPClientInfo;
import com.melvitix.pe.core.ClientInfo;
import com.melvitix.pe.core.Context;

/**
 * The page size of a WAP device: the lines of text its screen shows (its UA profile) less the
 * page's own lines (reservedLines), at least 1; 10 for a client whose screen is not
 * known.
 */
public class ScreenPageSizeResolver implements WAPPageSizeResolver {
    private int reservedLines;
    private static final int DEFAULT_PAGE_SIZE = 10;

    public Number resolve(Context context) {
        ClientInfo clientInfo = context.getClientInfo();
        if (clientInfo instanceof WAPClientInfo) {
            int lines = ((WAPClientInfo) clientInfo).getUAProfile().getScreenSizeCharY();
            if (lines > 0) {
                return new Integer(Math.max(1, lines - reservedLines));
            }
        }
        return new Integer(DEFAULT_PAGE_SIZE);
    }

    public void setReservedLines(int reservedLines) {
        this.reservedLines = reservedLines;
    }
}
