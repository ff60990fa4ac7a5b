// Stand-in for the IAM client SDK: the request settings handed to HttpConnectionManager (none needed here).
package com.drarenor.iam;

public class HttpRequestModel {
}
