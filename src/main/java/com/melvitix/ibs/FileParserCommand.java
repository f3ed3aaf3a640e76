/*
 * Reads an uploaded multipart file from the transaction context, parses its bytes with a
 * Transformer and merges the resulting map into the context. The transformer is either injected
 * directly or fetched from a TransformerFactory, by a fixed name or by the current transaction id.
 * A missing upload is an error only when the command is set as not optional.
 */
package com.melvitix.ibs;

import com.melvitix.pe.chain.command.AbstractChannelCommand;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.transform.Transformer;
import com.melvitix.pe.transform.TransformerFactory;
import com.melvitix.pe.validation.ValidationException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.multipart.MultipartFile;

/*************************************************************
 *    <p>文件解析指令</p>
 *  <p>上传文件,导入明细清单</p>
 **************************************************************/
public class FileParserCommand extends AbstractChannelCommand {

    private TransformerFactory transformerFactory;
    private Transformer transformer;

    private String parseName = "xmlFileParser";

    private boolean dynamicParseName = false;

    private String upLoadFileName = "UploadFile";

    private Log log = LogFactory.getLog(this.getClass());

    private boolean optional = true;

    /**
     * Returns false on every path that does not throw, whether or not a file was present.
     */
    protected boolean channelExecute(Context context, Map transData)throws PeException{

        MultipartFile upFile = (MultipartFile) context.getData(this.upLoadFileName);

        if(upFile == null){
            if(!this.optional){
                log.error("upload file is null");
                throw new ValidationException("validation.upload_file_is_null");
            }
            if (log.isDebugEnabled()) {
                log.debug("upload file is null");
            }
            return false;
        }

        try {
            byte[] data = upFile.getBytes();
            InputStream reader = new ByteArrayInputStream(data);

            // An injected transformer wins over the factory; dynamicParseName is checked only
            // without one, and then the transaction id itself is used as the transformer name.
            Transformer tr = null;
            if (transformer != null) {
                    tr = transformer;
            } else {
            	if (this.dynamicParseName) {
            		tr = transformerFactory.getTransformer(context
            				.getTransactionId());
            	}
            	else { 
            		tr = transformerFactory.getTransformer(this.parseName);
            	}
            }
            // The second parse argument is null, and the result must be a Map or the cast fails.
            Map resultData = (Map) tr.parse(reader, null);

            context.setDataMap(resultData);
        } catch (Exception e) {
                throw new ValidationException("validation.invalid_upload_file", e);
        }

       return false;
    }

    /**
       * <p>method is set parseName to file parser xml </p>
       * @param parseName
    */
    public void setParseName(String parseName){
            this.parseName = parseName;
    }

    /**
       * <p>method is set transformerFactory to TransformerFactory </p>
       * @param transformerFactory
    */
    public void setTransformerFactory(TransformerFactory transformerFactory){
            this.transformerFactory = transformerFactory;
    }

    /**
       * <p>method is set upLoadFileName to upload file </p>
       * @param upLoadFileName
    */
    public void setUpLoadFileName(String upLoadFileName){
            this.upLoadFileName = upLoadFileName;
    }

    public void setTransformer(Transformer transformer) {
    	this.transformer = transformer;
    }
    /**
       * <p>method is set optional to option</p>
       * @param option
    */
    public void setOption(boolean option) {
        // Because of this setter's name the property is exposed as option, not optional; true
        // means a missing file is skipped without error.
        this.optional = option;
    }

    /**
     * @param dynamicParseName the dynamicParseName to set
     */
    public void setDynamicParseName(boolean dynamicParseName) {
	this.dynamicParseName = dynamicParseName;
    }

}
