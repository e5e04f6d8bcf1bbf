/*
 * Single shared registry mapping wire type strings to message classes in both directions. Each
 * entry goes into the combined message map and into either the request or the response map. A
 * class can therefore be looked up by name within its group or across all types. MessageDecoder
 * turns a header's type string into a class, and MessageEncoder turns a message's class into its
 * type string.
 */
package com.lorrirel.datasync_netty.sync.smm.codec;

import com.lorrirel.datasync.sync.operations.messages.ErrorResponse;
import com.lorrirel.datasync.sync.operations.messages.InfoRequest;
import com.lorrirel.datasync.sync.operations.messages.InfoResponse;
import com.lorrirel.datasync.sync.operations.messages.Message;
import com.lorrirel.datasync.sync.operations.messages.PullRequest;
import com.lorrirel.datasync.sync.operations.messages.PullResponse;
import com.lorrirel.datasync.sync.operations.messages.PushQueryRequest;
import com.lorrirel.datasync.sync.operations.messages.PushQueryResponse;
import com.lorrirel.datasync.sync.operations.messages.PushRequest;
import com.lorrirel.datasync.sync.operations.messages.PushResponse;
import com.lorrirel.datasync.sync.operations.messages.Request;
import com.lorrirel.datasync.sync.operations.messages.Response;
import com.lorrirel.datasync.sync.operations.messages.TimeRequest;
import com.lorrirel.datasync.sync.operations.messages.TimeResponse;
import com.lorrirel.datasync.util.BidirectionalMapping;

public class MessageTypes {
	public static final MessageTypes INSTANCE = new MessageTypes();

	/**
	 * Holds every registered type; the two maps below hold only requests or only responses.
	 */
	private final BidirectionalMapping<String, Class<? extends Message>> mMsgTypes;
	private final BidirectionalMapping<String, Class<? extends Request>> mReqTypes;
	private final BidirectionalMapping<String, Class<? extends Response>> mRespTypes;
	
	private MessageTypes() {
		mMsgTypes = new BidirectionalMapping<>();
		mReqTypes = new BidirectionalMapping<>();
		mRespTypes = new BidirectionalMapping<>();
		
		// Five request/response pairs are registered, plus 'error', which exists only as a
		// response type.
		addRequestType("req.time", TimeRequest.class);
		addResponseType("resp.time", TimeResponse.class);
		
		addRequestType("req.info", InfoRequest.class);
		addResponseType("resp.info", InfoResponse.class);
	
		addRequestType("req.pull", PullRequest.class);
		addResponseType("resp.pull", PullResponse.class);
		
		addRequestType("req.pushq", PushQueryRequest.class);
		addResponseType("resp.pushq", PushQueryResponse.class);
		

		addRequestType("req.push", PushRequest.class);
		addResponseType("resp.push", PushResponse.class);
		
		addResponseType("error", ErrorResponse.class);

	}
	
	private void addRequestType(String type, Class<? extends Request> clazz) {
		mMsgTypes.add(type, clazz);
		mReqTypes.add(type, clazz);
	}
	
	private void addResponseType(String type, Class<? extends Response> clazz) {
		mMsgTypes.add(type, clazz);
		mRespTypes.add(type, clazz);
	}
	
	/**
	 * The overload is chosen by the argument's static type; each one looks up the runtime class in
	 * its matching map.
	 */
	public String getType(Message message) {return getMessageType(message.getClass());}
	public String getType(Request request) {return getRequestType(request.getClass());} 
	public String getType(Response response) {return getResponseType(response.getClass());} 
	
	public String getMessageType(Class<? extends Message> clazz) {return mMsgTypes.reverse(clazz);}
	public String getRequestType(Class<? extends Request> clazz) {return mReqTypes.reverse(clazz);}
	public String getResponseType(Class<? extends Response> clazz) {return mRespTypes.reverse(clazz);}
	
	/**
	 * MessageDecoder uses this to resolve the header's type before the body is decoded.
	 */
	public Class<? extends Message> getMessageClass(String type) {return mMsgTypes.forward(type);}
	public Class<? extends Request> getRequest(String type) {return mReqTypes.forward(type);}
	public Class<? extends Response> getResponse(String type) {return mRespTypes.forward(type);}
}
