/*
 * Turns raw request bytes into the context's data map. It reads a byte array stored under
 * streamName, parses it with the transformer registered as parseName, and replaces the data map
 * with the parsed Map. Both outcomes return false; when no bytes are present, the data map is left
 * unchanged.
 */
package com.melvitix.ibs;

import com.melvitix.pe.chain.command.AbstractChannelCommand;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.transform.TransformerFactory;
import com.melvitix.pe.validation.ValidationException;

import java.io.ByteArrayInputStream;
import java.util.Map;

/**
 * Parse stream
 * @stereotype command
 */
public class StreamParserCommand extends AbstractChannelCommand
{
    private TransformerFactory transformerFactory;
    private String parseName = "xmlStreamParser";
    private String streamName = "application/stream";

    /**
     * @see com.melvitix.pe.chain.command.AbstractChannelCommand#channelExecute(com.melvitix.pe.core.Context, java.util.Map)
     */
    protected boolean channelExecute(Context context, Map requestHeaderMap)
        throws PeException
    {
        try
        {
            // A stored value that is not a byte[] throws ClassCastException, which the catch below
            // reports the same way as a parse failure.
            byte[] stream = (byte[]) context.getData(streamName);

            if (stream == null)
            {
                return false;
            }

            ByteArrayInputStream bis = new ByteArrayInputStream(stream);
            Map dataMap = (Map) transformerFactory.getTransformer(parseName).parse(bis, null);
            // The parser must return a Map. The previous data map is replaced, not merged.
            context.setDataMap(dataMap);

            if (logger.isDebugEnabled())
            {
                logger.debug(new StringBuffer("data from stream:")
                    .append(dataMap).toString());
            }

            return false;
        }
        catch (Exception e)
        {
            // Every failure, whether a missing transformer, bad input or wrong type, surfaces
            // under this one message key with the cause attached.
            throw new ValidationException("validation.invalid_stream_format", e);
        }
    }

    public void setParseName(String parseName)
    {
        this.parseName = parseName;
    }

    public void setTransformerFactory(TransformerFactory transformerFactory)
    {
        this.transformerFactory = transformerFactory;
    }

    /**
     * @param streamName The streamName to set.
     */
    public void setStreamName(String streamName)
    {
        this.streamName = streamName;
    }
}
