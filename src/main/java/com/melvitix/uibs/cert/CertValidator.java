package com.melvitix.uibs.cert;

import com.melvitix.pe.core.PeException;

public interface CertValidator {
	/**
	 * 验证用户证书
	 * @param userCertDef 数据库中保存的用户证书定义
	 * @param issuerDN  访问系统中的证书签发者名称.
	 * @param x509 客户端请求的证书
	 */
	public void check(UserCertDef userCertDef, String issuerDN, Object x509) throws PeException;
}
