/*
 * Builds a downloadable file when the context carries a Download value, and does nothing
 * otherwise. It composes a file name from an optional prefix, the current time in an optional date
 * pattern, and a suffix that defaults to .txt. It then formats the whole data map into bytes with
 * a transformer. Both results go into the context as DownloadFileName and DownloadFileContent.
 */
package com.melvitix.ibs.action;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.transform.Transformer;
import com.melvitix.pe.transform.TransformerFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IbsDownloadAction extends AbstractAction {
    private TransformerFactory transformerFactory;

    private Transformer transformer;

    private String formatName = "defaultFormat";

    private String fileNamePrefix;

    private String fileNameSuffix = ".txt";

    private String dateFormat;

    private Log log = LogFactory.getLog(this.getClass());

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void execute(Context context) throws PeException {
        String download = (String) context.getData("Download");
        if (download == null) {
        } else {
            context.getDataMap();
            // Marks the context with state 1 whenever a download is produced.
            context.setState(1);

            StringBuffer downloadFileName = new StringBuffer();
            if (fileNamePrefix != null)
                downloadFileName.append(fileNamePrefix);

            // Example: prefix "stmt", pattern "yyyy" and the default suffix give "stmt", then the
            // four-digit year, then ".txt".
            if (dateFormat != null) {
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                downloadFileName.append(sdf.format(new Date()));
            }
            if (fileNameSuffix != null) {
                downloadFileName.append(fileNameSuffix);
            }

            if (log.isDebugEnabled())
                log.debug(new StringBuffer("DownloadFileName:").append(downloadFileName).toString());
            context.setData("DownloadFileName", downloadFileName.toString());

            // A directly set transformer takes precedence; otherwise one is looked up by
            // formatName, default defaultFormat, so either transformer or transformerFactory must
            // be configured.
            Transformer transformer;
            if (this.transformer != null)
                transformer = this.transformer;
            else
                transformer = transformerFactory.getTransformer(formatName);
            // The transaction code and locale are put into the data map before formatting, so the
            // transformer sees them.
            context.setData("_TrsCode", context.getTransactionId());
            context.setData("_Locale", context.getLocale());

            byte[] file = (byte[]) transformer.format(context.getDataMap(), context.getDataMap());
            // new String(file) decodes with the platform default charset and is used only for the
            // debug log.
            if (log.isDebugEnabled())
                log.debug(new StringBuffer("DownloadFileContent:").append(new String(file)).toString());

            context.setData("DownloadFileContent", file);

        }
    }

    public void setTransformerFactory(TransformerFactory transformerFactory) {
        this.transformerFactory = transformerFactory;
    }

    public void setFormatName(String formatName) {
        this.formatName = formatName;
    }

    public void setFileNamePrefix(String fileNamePrefix) {
        this.fileNamePrefix = fileNamePrefix;
    }

    public void setFileNameSuffix(String fileNameSuffix) {
        this.fileNameSuffix = fileNameSuffix;
    }

    public void setTransformer(Transformer transformer) {
        this.transformer = transformer;
    }

}
