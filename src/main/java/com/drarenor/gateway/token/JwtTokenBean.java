/*
 * Holds the JWT claims issuer, subject, audience, expiration, not-before and issued-at, plus
 * primerKey. Only subject, expiration and issuedAt have setters; the other fields are only read
 * here.
 */
package com.drarenor.gateway.token;

import java.util.Date;

/**
 * JWT 的声明内容
 *
 * @param <T> subject 所描述的资料类型
 */
public class JwtTokenBean<T> {

    private String issuer;
    private String subject;
    private String audience;
    /**
     * Dates are held as java.util.Date, and the getters hand back the stored object itself.
     */
    private Date expiration;
    private Date notBefore;
    private Date issuedAt;
    private String primerKey;

    public String getIssuer() {
        return issuer;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAudience() {
        return audience;
    }

    public Date getExpiration() {
        return expiration;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    public Date getNotBefore() {
        return notBefore;
    }

    public Date getIssuedAt() {
        return issuedAt;
    }

    public void setIssuedAt(Date issuedAt) {
        this.issuedAt = issuedAt;
    }

    public String getPrimerKey() {
        return primerKey;
    }
}
