/*
 * A plain holder for a stored user certificate definition, which the certificate validators read.
 */
package com.melvitix.uibs.cert;

/**
 *
 * 用户证书定义
 *
 */
public class UserCertDef {
	/*
	 * 证书DN
	 */
	private String certDN;
	
	/**
	 * 证书的序列号(serial number)，可唯一地区别于一个发行者（issuer）的其它证书
	 */
	private String certSerialNo;
	
	/**
	 * 证书序列号，可唯一地区别于一个证书签发机构（CA）所签发的其它证书
	 */
	private String certSeqNo;
	
	/**
	 * 证书签发者信息, X.500标准编码格式, 客户端与系统证书比较之用
	 */
	private String issuerDN;

	/**
	 * CertCNValidator compares this value with the certificate CN, ignoring case. A null value
	 * never matches.
	 */
	public String getCertDN() {
		return certDN;
	}

	public void setCertDN(String certDN) {
		this.certDN = certDN;
	}


	/**
	 * CertValidatorImpl compares this value with the certificate serial number, ignoring case. A
	 * null value never matches.
	 */
	public String getCertSerialNo() {
		return certSerialNo;
	}

	public void setCertSerialNo(String certSerialNo) {
		this.certSerialNo = certSerialNo;
	}

	public String getCertSeqNo() {
		return certSeqNo;
	}

	public void setCertSeqNo(String certSeqNo) {
		this.certSeqNo = certSeqNo;
	}

	public String getIssuerDN() {
		return issuerDN;
	}

	public void setIssuerDN(String issuerDN) {
		this.issuerDN = issuerDN;
	}
}
