// Stand-in for the QQ open SDK: the sign-in token handed from QQAuth to UserInfo; it holds nothing.
package com.tencent.connect.auth;

public class QQToken {
}
