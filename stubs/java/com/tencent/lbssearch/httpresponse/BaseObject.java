// Stand-in for Tencent's com.tencent.lbssearch.httpresponse.BaseObject (search SDK); not the SDK itself.
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
}
