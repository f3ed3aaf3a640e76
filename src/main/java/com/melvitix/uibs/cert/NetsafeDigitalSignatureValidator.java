/*
 * Verifies signatures with the NetSignAgent service and falls back to the inherited software check
 * when the agent cannot be used. initialized records a successful agent start, and each verify
 * retries the start until it succeeds. Once a service failure sets softwareFallback, every later
 * call on this instance goes to software. The javax.security.cert overload always uses software.
 */
package com.melvitix.uibs.cert;

import cn.com.infosec.netsign.agent.NetSignAgent;
import cn.com.infosec.netsign.agent.exception.NetSignAgentException;
import cn.com.infosec.netsign.agent.exception.ServerProcessException;

import com.melvitix.pe.common.security.command.UIBSDigitalSignatureValidator;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.Certificate;

/**
 * 采用NetSign服务对签名值进行验证，服务不可用时转入软件模块
 * 
 */
public class NetsafeDigitalSignatureValidator extends UIBSDigitalSignatureValidator {

	private boolean initialized = false;
	private boolean softwareFallback = false;

	public NetsafeDigitalSignatureValidator() {
		initAgent();
	}

	/**
	 * Synchronized so that concurrent calls do not start the agent twice. A failed start is only
	 * logged and leaves initialized false.
	 */
	private synchronized void initAgent() {
		if (!initialized) {
			try {
				NetSignAgent.initialize();
				initialized = true;
			} catch (NetSignAgentException e) {
				log.error("NetSignAgent fail to initialize", e);
			}
		}
	}
	
	/* （非 Javadoc）
	 * @see com.melvitix.pe.common.security.command.UIBSDigitalSignatureValidator#verify(java.security.cert.Certificate, java.lang.String, byte[], byte[])
	 */
	@Override
	public boolean verify(Certificate cert, String sigAlgName, byte[] data, byte[] sign) throws InvalidKeyException,
			NoSuchAlgorithmException, SignatureException {
		if (softwareFallback) {
			return super.verify(cert, sigAlgName, data, sign);
		} else {
			try {
				initAgent();
				// If the agent still failed to start, this call is served by software without
				// setting softwareFallback, so the next call retries the start.
				if (!initialized)
					return super.verify(cert, sigAlgName, data, sign);
				NetSignAgent.rawVerify(data, sign, null, cert.getPublicKey());
				// rawVerify reports a bad signature by throwing, so a normal return means the
				// signature matched.
				return true;
			} catch (Exception e) {
				// 因验签不符合抛出的异常，为避免转到软件模块，需预先判断
				if (e instanceof ServerProcessException) {
					ServerProcessException t = (ServerProcessException) e;
					// Error code -100104 is answered directly with false, so a rejected signature
					// does not switch the instance to software mode.
					if (t.getErrorCode() == -100104)
						return false;
				}
				log.error("Netsafe Server fail, try software module!", e);
				// 发生故障转入软件模式，不再尝试
				softwareFallback = true;
				return super.verify(cert, sigAlgName, data, sign);
			}
		}
	}

	/* （非 Javadoc）
	 * @see com.melvitix.pe.common.security.command.UIBSDigitalSignatureValidator#verify(javax.security.cert.Certificate, java.lang.String, byte[], byte[])
	 */
	@Override
	protected boolean verify(javax.security.cert.Certificate certificate, String sigAlgName, byte[] data, byte[] sign) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
		//先尝试硬件模块暂时未实现， 调用父类的直接实现
		return super.verify(certificate, sigAlgName, data, sign);
	}
}
