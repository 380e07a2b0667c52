/*
 * Routes each received Packet to a processor chosen by the packet's type. typeMap gives the
 * processor class, a new processor is created for each message, and it handles the packet's map.
 * typeMap is not set by the constructor and must be assigned before messages arrive.
 */
package app.net.session.impl;

import app.client.video.MessageException;
import app.client.video.VideoClientBase;
import app.client.video.VideoClientListener;
import app.net.session.SessionFactory;
import app.protocol.Packet;
import app.protocol.media.MessageProcessor;
import app.video.call.CallManager;

import java.util.Map;

public class MessageDispatcher implements SessionFactory {
	public Map<Integer, Class<? extends MessageProcessor>> typeMap;
	public VideoClientBase transport;

	public MessageDispatcher() {
		transport = CallManager.getInstance().getVideoClient();

	}



	public class MessageCallback implements VideoClientListener {
		@Override
		public void onConnected() {
		}

		@Override
		public void onDisconnected() {

		}

		@Override
		public void onMessage(Object msgObj) {
			// The cast requires the transport to deliver Packet objects; any other message type
			// throws ClassCastException.
			Packet packet = (Packet) msgObj;
			int type = packet.getType();
			Class<? extends MessageProcessor> processorClass = typeMap.get(type);
			MessageProcessor processor = null;
			if (processorClass != null) {
				try {
					// newInstance needs an accessible no-argument constructor. If creation fails,
					// the error is printed, processor stays null, and control falls through to the
					// throw below.
					processor = processorClass.newInstance();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
			}
			if (processor != null) {
				processor.process(packet.map);
				return;
			}
			// Unregistered types and failed instantiation both reach this line, so onMessage
			// throws MessageException for either.
			throw new MessageException("Not register msgType = " + type);
		}

		@Override
		public void onError(Throwable throwable) {

		}
	}
}
