package com.dorderix.ProtoCodec.include;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class WebRequestResponseTest {
    @Test
    public void requestAndResponseComeBackWhole() {
        WebRequest request = new WebRequest();
        request.Type = WebRequest.RequestType.Raw;
        request.URL = "http://127.0.0.1/x";
        request.Method = WebRequest.HttpMethod.PATCH;
        request.ContentType = "application/json";
        Map<String, String> headers = new HashMap<>();
        headers.put("A", "b");
        request.HttpHeaders = headers;
        request.Data = new byte[] {1, 2, 3};
        request.MessageId = "21346:id";
        WebRequest back = WebRequest.FromBinary(WebRequest.ToBinary(request));
        assertEquals(request.URL + request.Method + request.ContentType + request.Type + request.MessageId,
                back.URL + back.Method + back.ContentType + back.Type + back.MessageId);
        assertEquals(headers, back.HttpHeaders);
        assertArrayEquals(request.Data, back.Data);

        WebResponse response = new WebResponse();
        response.StatusCode = 404;
        response.MessageId = "21346:id";
        response.Data = "not found".getBytes();
        WebResponse answer = WebResponse.FromBinary(WebResponse.ToBinary(response));
        assertEquals(404, answer.StatusCode);
        assertEquals("21346:id", answer.MessageId);
        assertArrayEquals(response.Data, answer.Data);
    }
}
