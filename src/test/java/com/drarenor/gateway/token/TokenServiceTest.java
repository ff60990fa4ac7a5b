/*
 * Checks TokenService's round trip. A helper signs a JwtTokenBean whose subject holds the profile
 * JSON, and verifyToken must then fill DWServiceContext's profile and token, or throw without
 * touching them. The context is cleared after every test because each test reads it.
 */
package com.drarenor.gateway.token;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.gateway.token.exception.DWTokenExpiredException;
import com.drarenor.gateway.token.exception.DWTokenSignatureException;

import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class TokenServiceTest {

    private final TokenService tokenService = new TokenService();

    /**
     * The token is issued a minute back and expires expiresInMillis from now; a negative value
     * gives a token that has already expired.
     */
    private String token(String subject, long expiresInMillis) {
        long now = System.currentTimeMillis();
        JwtTokenBean<Object> bean = new JwtTokenBean<>();
        bean.setSubject(subject);
        bean.setIssuedAt(new Date(now - 60_000));
        bean.setExpiration(new Date(now + expiresInMillis));
        return tokenService.generateToken(bean);
    }

    @AfterEach
    public void clearContext() {
        DWServiceContext.getContext().setProfile(null);
        DWServiceContext.getContext().setToken(null);
    }

    @Test
    public void aGeneratedTokenVerifiesAndFillsTheProfile() throws Exception {
        // The profile may be a plain JSON object; the number 42 must come back as an Integer for
        // Map.of to equal it.
        String token = token("{\"profile\":{\"userId\":\"ann\",\"tenantSid\":42}}", TokenService.EFFECTIVE_TIME);
        tokenService.verifyToken(token);
        assertEquals(Map.of("userId", "ann", "tenantSid", 42), DWServiceContext.getContext().getProfile());
        assertEquals(token, DWServiceContext.getContext().getToken());

        // profile 也可能是转义后的字符串
        tokenService.verifyToken(token("{\"profile\":\"{\\\"userId\\\":\\\"bob\\\"}\"}", TokenService.EFFECTIVE_TIME));
        assertEquals(Map.of("userId", "bob"), tokenService.getProfile());
    }

    @Test
    public void anExpiredTokenIsRejectedAndLeavesTheContext() {
        Map<String, Object> before = Map.of("userId", "ann");
        DWServiceContext.getContext().setProfile(before);
        // The token expired a second ago, so verifyToken must throw before it sets anything, and
        // the very same profile object stays in the context.
        String expired = token("{\"profile\":{\"userId\":\"bob\"}}", -1000);
        assertThrows(DWTokenExpiredException.class, () -> tokenService.verifyToken(expired));
        assertSame(before, DWServiceContext.getContext().getProfile());
    }

    @Test
    public void aTamperedTokenFailsTheSignature() {
        String[] user = token("{\"profile\":{\"userId\":\"ann\"}}", TokenService.EFFECTIVE_TIME).split("\\.");
        String[] admin = token("{\"profile\":{\"userId\":\"admin\"}}", TokenService.EFFECTIVE_TIME).split("\\.");
        // Joins the header and signature of ann's token with the payload of admin's, so the
        // signature no longer matches the claims. A string that is no token at all must raise the
        // same exception.
        String forged = user[0] + "." + admin[1] + "." + user[2];
        assertThrows(DWTokenSignatureException.class, () -> tokenService.verifyToken(forged));
        assertThrows(DWTokenSignatureException.class, () -> tokenService.verifyToken("not.a.token"));
    }
}
