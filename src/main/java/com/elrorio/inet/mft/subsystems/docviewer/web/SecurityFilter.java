/*
 * Guards document-viewer resources with a short-lived signed cookie. A request to the configured
 * entry point that carries a non-empty entry parameter gets a DocumentToken, which is stored as a
 * request attribute. The token is built from that parameter and an MD5 of user and location. The
 * request also gets a cookie holding an expiry time, the logical name and an HMAC-SHA256 signature
 * keyed by the configured secret. Requests to protected paths pass only while such a cookie
 * verifies and has not expired; otherwise they get 403. init must run before any request, because
 * the filtering methods read the fields it sets.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.filter.OncePerRequestFilter;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecurityFilter extends OncePerRequestFilter {
   /**
    * Request-attribute name under which the entry-point DocumentToken is stored, so handlers later
    * in the chain can read it.
    */
   public static final String DOCUMENT_TOKEN_KEY = decode(prepare(""));
   private static final String COOKIE_NAME = decode(prepare(""));
   private static final int COOKIE_EXPIRES_SEC = 60;
   private String key;
   private String entryPoint;
   private String entryPointParameter;
   /**
    * Paths within the application that need a valid cookie; matching is exact, so a listed path
    * does not cover its subpaths.
    */
   private Set<String> protects;
   /**
    * Filled by the static block: index 0 is the cookie and signing pattern, 1 to 4 are
    * init-parameter names, 5 is the logical-name pattern and 6 is the regex stripped from encoded
    * cookie values.
    */
   private static final String[] strings;

   public void init(FilterConfig config) throws ServletException {
      int flag = GetDocumentViewerMessage.branchFlag;
      this.key = config.getInitParameter(strings[4]);
      Assert.isValidString(this.key);
      this.entryPoint = config.getInitParameter(strings[2]);
      Assert.isValidString(this.entryPoint);
      this.entryPointParameter = config.getInitParameter(strings[1]);
      Assert.isValidString(this.entryPointParameter);
      this.protects = Collections.synchronizedSet(new HashSet());
      String protectList = config.getInitParameter(strings[3]);
      // A missing protect list leaves the set empty, so only entry-point requests get filtered.
      if (protectList != null) {
         // StringTokenizer with default delimiters splits on whitespace, so paths are given
         // separated by spaces or newlines.
         StringTokenizer tokenizer = new StringTokenizer(protectList);

         while(tokenizer.hasMoreTokens()) {
            this.protects.add(tokenizer.nextToken());
            if (flag != 0) {
               break;
            }
         }
      }

      if (AbstractEvent.branchFlag != 0) {
         GetDocumentViewerMessage.branchFlag = flag + 1;
      }

   }

   public void destroy() {
      this.key = null;
      this.entryPoint = null;
      this.entryPointParameter = null;
      this.protects.clear();
      this.protects = null;
   }

   @Override
   protected boolean isSkipFiltering(HttpServletRequest request) {
      UrlPathHelper urlPathHelper = new UrlPathHelper(request);
      String resourcePath = urlPathHelper.getPathWithinApplication();
      // Filtering runs only for a listed path or for the entry point; every other request passes
      // straight through without cookie changes.
      return !this.protects.contains(resourcePath) && !this.isEntryPoint(request);
   }

   @Override
   protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws IOException, ServletException {
      // A clearing cookie goes on every filtered response, so an issued cookie authorizes
      // protected requests only until the next filtered response reaches the client. On
      // entry-point requests the new cookie is added after it, so a client applying Set-Cookie
      // headers in order keeps the new one.
      this.clearCookie(response);
      if (this.isEntryPoint(request)) {
         DocumentToken token = this.getDocumentToken(new RequestContext(request));
         request.setAttribute(DOCUMENT_TOKEN_KEY, token);
         this.setCookie(token, response);
         if (GetDocumentViewerMessage.branchFlag == 0) {
            filterChain.doFilter(request, response);
            return;
         }
      }

      if (!this.isAuthenticated(request)) {
         response.sendError(403);
      } else {
         filterChain.doFilter(request, response);
      }

   }

   private boolean isEntryPoint(HttpServletRequest request) {
      // entryPoint is compared with the full request URI, including any context path, whereas
      // protected paths are compared without it.
      return this.entryPoint.equals(request.getRequestURI()) && StringTools.isValidString(request.getParameter(this.entryPointParameter));
   }

   private boolean isAuthenticated(HttpServletRequest request) {
      String cookieValue = WebTools.getCookieValue(COOKIE_NAME, request, "");
      String decodedCookieValue = this.decodeBase64(cookieValue);
      // The decoded value must split into exactly three parts: expiry in milliseconds, logical
      // name and signature; any other count fails.
      String[] splittedValues = StringTools.split(decodedCookieValue, "", false);
      if (splittedValues.length != 3) {
         return false;
      } else {
         try {
            // A non-numeric expiry throws NumberFormatException, which is caught below as a failed
            // check.
            long expirationTime = Long.parseLong(splittedValues[0]);
            String logicalName = splittedValues[1];
            String signature = splittedValues[2];
            String expected = this.generateSignature(expirationTime, logicalName);
            // The signature is recomputed from the cookie's own time and name, so editing either
            // breaks the match. MessageDigest.isEqual does not stop at the first differing byte,
            // and the expiry must still lie in the future.
            return MessageDigest.isEqual(signature.getBytes(StandardCharsets.UTF_8), expected.getBytes(StandardCharsets.UTF_8)) && System.currentTimeMillis() < expirationTime;
         } catch (NumberFormatException e) {
            return false;
         }
      }
   }

   private DocumentToken getDocumentToken(RequestContext context) {
      String location = context.getParameter(this.entryPointParameter);
      String username = context.getAuthentication().getUsername();
      // Uses the authenticated user's name, so two users opening the same location get different
      // tokens.
      String logicalName = this.getDocumentLogicalName(location, username);
      return new DocumentToken(location, logicalName);
   }

   private String getDocumentLogicalName(String location, String username) {
      // The hash depends only on username and location, so the same user opening the same location
      // always gets the same logical name.
      return (new MD5(String.format(strings[5], username, location))).getHash();
   }

   private String generateSignature(long expirationTime, String logicalName) {
      try {
         // A new Mac is made for each call, since Mac instances are not thread-safe and requests
         // can run concurrently.
         Mac mac = Mac.getInstance("HmacSHA256");
         mac.init(new SecretKeySpec(this.key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
         // Uses the cookie pattern with the signature slot left empty, so setCookie and
         // isAuthenticated build the same signing input from time and name alone.
         byte[] digest = mac.doFinal(String.format(strings[0], expirationTime, logicalName, "").getBytes(StandardCharsets.UTF_8));
         return toHex(digest);
      } catch (GeneralSecurityException e) {
         // Checked crypto errors become unchecked, so callers need no handling for them.
         throw new IllegalStateException(e);
      }
   }

   private static String toHex(byte[] data) {
      StringBuilder sb = new StringBuilder(data.length * 2);
      for (byte b : data) {
         // Masking with 0xF undoes sign extension. Byte 0xA7 is -89, -89 >> 4 is -6, and -6 & 0xF
         // is 10, giving 'a'; the low nibble 7 gives '7', so the pair is "a7". A 32-byte HMAC
         // becomes 64 lowercase digits.
         sb.append(Character.forDigit((b >> 4) & 0xF, 16));
         sb.append(Character.forDigit(b & 0xF, 16));
      }
      return sb.toString();
   }

   private void setCookie(DocumentToken token, HttpServletResponse httpServletResponse) {
      // 60000 ms equals the 60-second max age below, so the signed expiry and the client-side
      // lifetime end together.
      long expirationTime = System.currentTimeMillis() + 60000L;
      String logicalName = token.getLogicalName();
      String signature = this.generateSignature(expirationTime, logicalName);
      // The signature fills the third slot that generateSignature leaves empty.
      String cookiesValue = this.encodeBase64(String.format(strings[0], expirationTime, logicalName, signature));
      Cookie cookie = new Cookie(COOKIE_NAME, cookiesValue);
      cookie.setMaxAge(60);
      httpServletResponse.addCookie(cookie);
   }

   private void clearCookie(HttpServletResponse httpServletResponse) {
      Cookie cookie = new Cookie(COOKIE_NAME, (String)null);
      cookie.setMaxAge(0);
      httpServletResponse.addCookie(cookie);
   }

   private String encodeBase64(String data) {
      Base64 base64 = new Base64();
      // getBytes uses the platform default charset, as does decodeBase64, so encoding and decoding
      // agree only under the same default.
      String encodedData = new String(base64.encode(data.getBytes()));
      // Matches of the strings[6] pattern are removed from the encoded text before it becomes the
      // cookie value.
      encodedData = encodedData.replaceAll(strings[6], "");
      return encodedData;
   }

   private String decodeBase64(String value) {
      Base64 base64 = new Base64();
      return new String(base64.decode(value.toCharArray()));
   }

   // XOR-masks a single-character constant before decoding
   private static char[] prepare(String s) {
      char[] cs = s.toCharArray();
      if (cs.length == 1) {
         cs[0] ^= 0x71;
      }
      return cs;
   }

   // XOR-decodes an obfuscated string constant with a five-value key
   private static String decode(char[] cs) {
      // The mask cycles every five characters: index 7 uses the index 2 mask, since 7 % 5 is 2.
      for(int i = 0; i < cs.length; ++i) {
         int mask;
         switch(i % 5) {
         case 0:
            mask = 103;
            break;
         case 1:
            mask = 96;
            break;
         case 2:
            mask = 110;
            break;
         case 3:
            mask = 42;
            break;
         default:
            mask = 113;
         }

         cs[i] = (char)(cs[i] ^ mask);
      }

      return (new String(cs)).intern();
   }

   static {
      // Runs at class initialization, after the field initializers above it, and fills the
      // parameter names and patterns that init and the cookie methods read.
      strings = new String[]{decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};
   }
}
