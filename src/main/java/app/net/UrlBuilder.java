/*
 * Builds URL strings either from scratch or by parsing an existing one and then appending query
 * parameters. The parsing constructor stores both the raw (encoded) and the decoded form of each
 * URI component. When toString reassembles the URL, the raw form wins wherever it is still
 * present, and a decoded form is encoded only as a fallback. Calling addParameter clears the raw
 * query and the raw scheme-specific part, which forces toString to rebuild the query from the
 * parameter list.
 */
package app.net;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.message.BasicNameValuePair;

public final class UrlBuilder {
    /**
     * Components are kept in raw and decoded pairs, and toString checks the raw field of each pair
     * first.
     */
    private String scheme;
    private String encodedSchemeSpecificPart;
    private String encodedAuthority;
    private String host;
    private int port;
    private String encodedUserInfo;
    private String userInfo;
    private String encodedPath;
    private String path;
    private String encodedQuery;
    private String query;
    private List<NameValuePair> queryParams;
    private String encodedFragment;
    private String fragment;

    public UrlBuilder() {
        // A port of -1 means no port, which matches what URI.getPort returns when none is given,
        // so toString leaves it out.
        this.port = -1;
    }

    public UrlBuilder(String uriString) throws URISyntaxException {
        // A malformed string makes the URI constructor throw URISyntaxException, which propagates
        // to the caller.
        URI uri = new URI(uriString);
        this.scheme = uri.getScheme();
        this.encodedSchemeSpecificPart = uri.getRawSchemeSpecificPart();
        this.encodedAuthority = uri.getRawAuthority();
        this.host = uri.getHost();
        this.port = uri.getPort();
        this.encodedUserInfo = uri.getRawUserInfo();
        this.userInfo = uri.getUserInfo();
        this.encodedPath = uri.getRawPath();
        this.path = uri.getPath();
        this.encodedQuery = uri.getRawQuery();
        String rawQuery = uri.getRawQuery();
        Charset charset = Consts.UTF_8;
        // An absent or empty query leaves the parameter list null, so toString adds no question
        // mark for it unless another query field is set.
        this.queryParams = (rawQuery == null || rawQuery.length() <= 0) ? null : URLEncodedUtils.parse(rawQuery, charset);
        this.encodedFragment = uri.getRawFragment();
        this.fragment = uri.getFragment();
    }

    public final UrlBuilder addParameter(String name, String value) {
        if (this.queryParams == null) {
            this.queryParams = new ArrayList();
        }
        this.queryParams.add(new BasicNameValuePair(name, value));
        this.encodedQuery = null;
        this.encodedSchemeSpecificPart = null;
        this.query = null;
        return this;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (this.scheme != null) {
            stringBuilder.append(this.scheme).append(':');
        }
        // An opaque URI such as a mailto URI is emitted through its scheme-specific part
        // unchanged, which skips the authority, path and query branches.
        if (this.encodedSchemeSpecificPart != null) {
            stringBuilder.append(this.encodedSchemeSpecificPart);
        } else {
            if (this.encodedAuthority != null) {
                stringBuilder.append("//").append(this.encodedAuthority);
            } else if (this.host != null) {
                stringBuilder.append("//");
                if (this.encodedUserInfo != null) {
                    stringBuilder.append(this.encodedUserInfo).append("@");
                } else if (this.userInfo != null) {
                    stringBuilder.append(UrlEncoding.encodeUserInfo(this.userInfo, Consts.UTF_8)).append("@");
                }
                // The host is bracketed when it is an IPv6 literal, so its colons are not read as
                // a port separator.
                if (InetAddressUtils.isIPv6Address(this.host)) {
                    stringBuilder.append("[").append(this.host).append("]");
                } else {
                    stringBuilder.append(this.host);
                }
                if (this.port >= 0) {
                    stringBuilder.append(":").append(this.port);
                }
            }
            if (this.encodedPath != null) {
                stringBuilder.append(normalizePath(this.encodedPath));
            } else if (this.path != null) {
                stringBuilder.append(UrlEncoding.encodePath(normalizePath(this.path), Consts.UTF_8));
            }
            // The query is chosen in a fixed order of precedence: the raw string first, then the
            // formatted parameter list, and finally the decoded query encoded again.
            if (this.encodedQuery != null) {
                stringBuilder.append("?").append(this.encodedQuery);
            } else if (this.queryParams != null) {
                stringBuilder.append("?").append(URLEncodedUtils.format(this.queryParams, Consts.UTF_8));
            } else if (this.query != null) {
                stringBuilder.append("?").append(UrlEncoding.encodeUric(this.query, Consts.UTF_8));
            }
        }
        // The fragment is appended in both branches, because it lies outside the scheme-specific
        // part.
        if (this.encodedFragment != null) {
            stringBuilder.append("#").append(this.encodedFragment);
        } else if (this.fragment != null) {
            stringBuilder.append("#").append(UrlEncoding.encodeUric(this.fragment, Consts.UTF_8));
        }
        return stringBuilder.toString();
    }

    // Collapses a run of leading slashes into a single one.
    private static String normalizePath(String path) {
        if (path != null) {
            int i = 0;
            while (i < path.length() && path.charAt(i) == '/') {
                i++;
            }
            // For example, "///a/b" counts i as 3 and keeps substring(2), "/a/b". A single leading
            // slash is left as is, so the path can never begin with "//", which would otherwise be
            // read as an authority.
            if (i > 1) {
                path = path.substring(i - 1);
            }
            return path;
        }
        path = null;
        return path;
    }
}
