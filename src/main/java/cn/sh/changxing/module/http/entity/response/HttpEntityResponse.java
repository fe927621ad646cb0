/*
 * Generic response wrapper with a head and a typed body; parse it with a TypeReference so that the
 * body's type survives.
 */
package cn.sh.changxing.module.http.entity.response;

/**
 * 返回实体：{"head":{...},"body":{...}}
 */
public class HttpEntityResponse<T> {

	private ResponseHead head;
	private T body;

	public ResponseHead getHead() {
		return head;
	}

	public void setHead(ResponseHead head) {
		this.head = head;
	}

	public T getBody() {
		return body;
	}

	public void setBody(T body) {
		this.body = body;
	}
}
