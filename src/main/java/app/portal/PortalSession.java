package app.portal;

import java.util.List;

/**
 * Plain holder. The lists are stored as passed, so later changes by the caller show through.
 */
public final class PortalSession {
    public final String label;
    public final String value;
    public final List headers;
    public final List cookies;
    public final List params;
    public final List identifiers;

    public PortalSession(String label, String value, List headers, List cookies, List params, List identifiers) {
        this.label = label;
        this.value = value;
        this.headers = headers;
        this.cookies = cookies;
        this.params = params;
        this.identifiers = identifiers;
    }
}
