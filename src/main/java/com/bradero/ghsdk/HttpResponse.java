package com.bradero.ghsdk;

import java.util.List;
import java.util.Map;

/**
 * What sendHttpRequest hands back to native code: status 0 when no answer came, header fields and
 * body null when they could not be read.
 */
class HttpResponse
{
  public final int status;
  public final Map<String, List<String>> headerFields;
  public final byte[] body;

  public HttpResponse(int status, Map<String, List<String>> headerFields, byte[] body)
  {
    this.status = status;
    this.headerFields = headerFields;
    this.body = body;
  }
}
