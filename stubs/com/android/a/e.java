/* Stand-in for the Play billing helper's result (see d): a response code and its message; 0 is success. */
package com.android.a;

public class e {
    private final int response;
    private final String message;

    e(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int a() {
        return response;
    }

    public String b() {
        return message;
    }

    public boolean c() {
        return response == 0;
    }

    public boolean d() {
        return !c();
    }

    @Override
    public String toString() {
        return message + " (response: " + response + ")";
    }
}
