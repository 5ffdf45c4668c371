// Stand-in for the PersistentCookieJar library, which no registry here serves. See README.md.
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

/**
 * The library's interface also declares clearSession, which this stub leaves out.
 */
public interface ClearableCookieJar extends CookieJar {
    void clear();
}
