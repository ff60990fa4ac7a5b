/*
 * Issues and checks bearer tokens, and records the caller's token and profile in DWServiceContext.
 * generateToken signs a JwtTokenBean's registered claims with a fixed HS512 key, and verifyToken
 * checks such tokens with the same key. verifyToken maps library failures to the gateway's token
 * exceptions and reads a JSON profile from the subject. verifyIamToken instead has
 * UserTokenService validate the token, and getIamResult reshapes that HTTP response into a success
 * flag and a data map. getProfile returns what either verify method last stored on the context.
 */
package com.drarenor.gateway.token;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.gateway.token.exception.DWTokenExpiredException;
import com.drarenor.gateway.token.exception.DWTokenSignatureException;
import com.drarenor.gateway.token.exception.DWTokenVerifyFailedException;
import com.drarenor.iam.HttpResponseModel;
import com.drarenor.iam.UserTokenService;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.MalformedJwtException;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.SignatureException;

import java.security.Key;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;

public final class TokenService {

    /**
     * Only verifyIamToken uses this, and Spring injection sets it, so it is null when the class is
     * built outside the container.
     */
    @Autowired
    UserTokenService userTokenService;

    private static final String PRIVATE_KEY = "REPLACE_WITH_SIGNING_KEY";
    private static final SignatureAlgorithm SIGNATURE_ALGORITHM = SignatureAlgorithm.HS512;
    /**
     * The key string is Base64-decoded once at class load and wrapped as an HMAC key.
     * generateToken and verifyToken share it, so changing it makes every earlier token fail
     * verification.
     */
    private static final byte[] API_BYTES_KEY = DatatypeConverter.parseBase64Binary(PRIVATE_KEY);
    private static final Key SIGNING_KEY = new SecretKeySpec(API_BYTES_KEY, SIGNATURE_ALGORITHM.getJcaName());

    /**
     * 24小時
     */
    public static final long EFFECTIVE_TIME = 1000L*60*60*24;

    /**
     * Returns an empty immutable map rather than null when no verify call has set a profile, so
     * callers can look up keys without a null check.
     */
    public Map<String, Object> getProfile() {
        Map<String, Object> profile = DWServiceContext.getContext().getProfile();
        if(profile == null) {
            return Collections.emptyMap();
        }
        return profile;
    }

    /**
     * Only registered claims are written, and the bean's primer key becomes the jti claim. For
     * verifyToken to read a profile, the subject must hold JSON with a profile object.
     */
    public String generateToken(JwtTokenBean<?> jwtTokenBean) {
        if(jwtTokenBean == null) {
            throw new IllegalArgumentException("TokenBean is null!");
        }
        String iss = jwtTokenBean.getIssuer();
        String sub = jwtTokenBean.getSubject();
        String aud = jwtTokenBean.getAudience();
        Date exp = jwtTokenBean.getExpiration();
        Date nbf = jwtTokenBean.getNotBefore();
        Date iat = jwtTokenBean.getIssuedAt();
        String jti = jwtTokenBean.getPrimerKey();
        return Jwts.builder()
                .setIssuer(iss)
                .setSubject(sub)
                .setAudience(aud)
                .setExpiration(exp)
                .setNotBefore(nbf)
                .setIssuedAt(iat)
                .setId(jti)
                .signWith(SIGNATURE_ALGORITHM, SIGNING_KEY)
                .compact();
    }

    /**
     * Parsing checks the signature and the time claims. A bad signature or malformed token becomes
     * DWTokenSignatureException, an expired one becomes DWTokenExpiredException, and other parse
     * failures propagate unchanged.
     */
    public void verifyToken(String token) throws DWTokenSignatureException, DWTokenExpiredException {
        Claims body = null;
        try {
            body = Jwts.parser()
                    .setSigningKey(SIGNING_KEY)
                    .parseClaimsJws(token)
                    .getBody();
        } catch(SignatureException | MalformedJwtException e1) {
            throw new DWTokenSignatureException();
        } catch(ExpiredJwtException e2) {
            throw new DWTokenExpiredException();
        }

        String stringProfile = body.getSubject();
        Map<String,Object> profile = Collections.emptyMap();
        if(stringProfile != null && stringProfile.length() != 0) {
            // 去除亂入的逃逸字元
            stringProfile = stringProfile.replace("\\\"", "\"").replace("\"{","{").replace("}\"", "}");
            // After the replacements, a subject such as {"profile":"{\"a\":1}"} reads
            // {"profile":{"a":1}}, so the nested profile is a real object. A subject without a
            // profile object makes getJSONObject throw.
            JSONObject subjectJson = new JSONObject(stringProfile);
            profile = subjectJson.getJSONObject("profile").toMap();
        }
        // The context is written only after parsing succeeds, so a rejected token leaves the
        // previous token and profile in place.
        DWServiceContext.getContext().setToken(token);
        DWServiceContext.getContext().setProfile(profile);
    }

    public void verifyIamToken(String token) throws Exception {
        Map<String,Object> profile = Collections.emptyMap();

        HttpResponseModel iamResult = userTokenService.verifyToken(token);

        if(iamResult == null || !(iamResult instanceof HttpResponseModel)){
            throw new DWTokenVerifyFailedException("response is not HttpResponseModel!");
        }

        Map<String, Object> tokenMap = getIamResult(iamResult);

        // getIamResult always sets success, so this branch depends only on whether IAM answered
        // with status 200.
        if(tokenMap.containsKey("success") && (boolean) tokenMap.get("success")) {
            profile = (Map<String, Object>) tokenMap.get("datas");
            DWServiceContext.getContext().setToken(token);
            DWServiceContext.getContext().setProfile(profile);
        } else {
            StringBuilder extraMessage = new StringBuilder();
            extraMessage.append("status:")
                        .append(iamResult.getHttpStatusCode());
            extraMessage.append(", response:")
                        .append(iamResult.getResponseBody());
            throw new DWTokenVerifyFailedException(extraMessage.toString());
        }
    }

    /**
     * Only a 200 response is parsed. Any other status yields success false, with the status and
     * raw body as data; for example, a 401 gives datas {iamHttpStatusCode=401, message=body}.
     */
    private Map<String, Object> getIamResult(HttpResponseModel iamResponse) throws Exception {
        int httpStatusCode = iamResponse.getHttpStatusCode();
        Map<String,Object> dataMap = new HashMap<>();
        Map<String,Object> result = new HashMap<>();
        if(httpStatusCode==200) {
            String responseBody = iamResponse.getResponseBody();

            JSONObject responseJson = new JSONObject(responseBody);
            // id and name are required: a missing key makes JSONObject.get throw, and a non-string
            // value fails the cast.
            String userId = (String)responseJson.get("id");
            String userName = (String)responseJson.get("name");

            // tenantId and tenantName default to empty strings and tenantSid to 0 when IAM omits
            // them.
            String tenantId = "";
            if(responseJson.has("tenantId")){
                tenantId = (String)responseJson.get("tenantId");
            }

            Long tenantSid = 0L;
            if(responseJson.has("tenantSid")){
                // tenantSid is parsed from its text form, so a JSON 42 or "42" both give 42L,
                // while "abc" raises DWException.
                Object iamTenantSid = responseJson.get("tenantSid").toString();
                try {
                    tenantSid = Long.parseLong(iamTenantSid.toString());
                } catch (NumberFormatException e) {
                    throw new DWException("IAM response tenantSid format error, tenantSid is "+iamTenantSid);
                } catch (NullPointerException npe){
                    throw new DWException("IAM response tenantSid is null");
                }
            }

            String tenantName = "";
            if(responseJson.has("tenantName")){
                tenantName = (String)responseJson.get("tenantName");
            }

            dataMap.put("tenantId",tenantId);
            dataMap.put("tenantSid",tenantSid);
            dataMap.put("tenantName",tenantName);
            dataMap.put("userId",userId);
            dataMap.put("userName",userName);
            result.put("datas",dataMap);
            result.put("success",true);
        }else{
            dataMap.put("iamHttpStatusCode",httpStatusCode);
            dataMap.put("message",iamResponse.getResponseBody());
            result.put("datas",dataMap);
            result.put("success",false);
            result.put("description","調用IAM 服務失敗錯誤");
        }

        return result;
    }
}
