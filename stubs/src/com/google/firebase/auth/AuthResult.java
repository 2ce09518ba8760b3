// Stand-in for Firebase Auth's AuthResult, which can't be had here (the app reads nothing from it).
package com.google.firebase.auth;

public interface AuthResult {
}
