// Stand-in for the Facebook SDK's GraphResponse: what a Graph request answered (its body, or its error).
package com.facebook;

public final class GraphResponse {
	private final String body;

	GraphResponse(String body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return "GraphResponse{" + body + "}";
	}
}
