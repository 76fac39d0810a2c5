/*
 * Event listener whose default methods are empty. It covers connection, peer, cost, web request
 * and response, delivery and received-data events.
 */
package com.dorderix.ProtoCodec;

// Listener for ProtoCodec events: override the ones of interest, the others do nothing
public class ProtoCallback
{
	public void OnApiConnectionChange(boolean connected)
	{
	}

	public void OnPeerStateChange(int appExternalId, boolean connected)
	{
	}

	public void ConnectionCostChange(int cost)
	{
	}

	public void OnWebRequestReceived(int messageId, int appExternalId, byte[] data)
	{
	}

	public void OnWebResponseReceived(int messageId, int appExternalId, byte[] data)
	{
	}

	public void OnDeliverySuccess(int messageId)
	{
	}

	public void OnDeliveryFailed(int messageId)
	{
	}

	public void OnBytesReceived(int messageId, byte[] data)
	{
	}

	/**
	 * Receives an already decoded OtProtoMessage, whereas OnBytesReceived gets raw bytes.
	 */
	public void OnApiProtoMessageReceived(int messageId, OtProtoClass.OtProtoMessage protoMessage)
	{
	}
}
