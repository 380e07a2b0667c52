/*
 * Holds call settings taken from a server-sent key/value list, plus an optional "host:port" server
 * spec. Each getter parses its value from params on first call, applies defaults or limits, and
 * caches it in a field. -1, null or AMRDEFAULT mark a field as not yet computed, so a parsed value
 * equal to that marker is parsed again on every call.
 */
package wire.codec;

import android.util.Log;

import app.audio.amr.AmrMode;
import app.video.call.AppConfig;

import app.proto.ProtoMessages;

import java.util.Hashtable;
import java.util.List;

public class VideoMessageBody {
	public Hashtable<String,String> params = new Hashtable<String, String>();
    public int callType = -1;
	public int yuvWidth = -1;
	public int yuvHeight = -1;
	public int requestWidth = -1;
	public int requestHeight = -1;
	public String host = null;
	public int port = -1;
	public String peerUid = null;
	public String serverSpec = null;
	public String tag = null;
	public int frameInterval = -1;
	public int bitrate = -1;
	public int rotation = -1;
	public AmrMode voiceCoding = AmrMode.AMRDEFAULT;
	public String plat = null;

	/**
	 * roomId is not stored.
	 */
	public VideoMessageBody(String roomId, String serverSpec, List<ProtoMessages.CallExtraParam> extraParams){
		this.serverSpec = serverSpec;
        for(ProtoMessages.CallExtraParam p : extraParams){
			// A repeated key keeps the last value given.
			this.params.put(p.getKey(),p.getVal());
        }
		Log.d("VideoMessageBody", "VideoMessageBody: " + params.toString());
	}

	//服务器定制
	public int getFrameInterval(){
		if(frameInterval == -1){
			if(params != null){
				try{
					// A missing "fps" makes parseInt(null) throw NumberFormatException, which
					// falls back to MIN_FRAME_INTERVAL.
					int fps = Integer.parseInt(params.get("fps"));
					if(fps <= 0){
						frameInterval = AppConfig.MIN_FRAME_INTERVAL;
						return frameInterval;
					}
					// Milliseconds per frame, then divided by FRAME_RATE_DIVISOR in integer steps:
					// fps 25 gives 1000/25 = 40 before that division; the result is then clamped
					// to the MIN/MAX interval.
					frameInterval = 1000/fps/AppConfig.FRAME_RATE_DIVISOR;
					if(frameInterval < AppConfig.MIN_FRAME_INTERVAL){
						frameInterval = AppConfig.MIN_FRAME_INTERVAL;
					}
					else if(frameInterval > AppConfig.MAX_FRAME_INTERVAL){
						frameInterval = AppConfig.MAX_FRAME_INTERVAL;
					}
				}
				catch(NumberFormatException nfe){
					frameInterval = AppConfig.MIN_FRAME_INTERVAL;
				}
			}
			else{
				frameInterval = AppConfig.MIN_FRAME_INTERVAL;
			}
		}
		return frameInterval;
	}

	//SP取值 60-100
	public int getBitrate(){
		if(bitrate == -1){
			if(params != null){
				try{
					bitrate = Integer.parseInt(params.get("bitrate"));
					// Below 50000 becomes 60000, above 150000 becomes ENCODE_RATE; e.g. 80000 is
					// kept as given.
					if(bitrate < 50000){
						bitrate = 60 * 1000;
					}
					else if(bitrate > 150000){
						bitrate = AppConfig.ENCODE_RATE;
					}
				}
				catch(NumberFormatException nfe){
					bitrate = AppConfig.ENCODE_RATE;
				}
			}
			else{
				bitrate = AppConfig.ENCODE_RATE;
			}
		}
		return bitrate;
	}


	public int getRequestWidth(){
		if(requestWidth == -1){
			if(params != null){
				try{
					// No range check here; any parsable integer is kept, and a missing key falls
					// back to the default.
					requestWidth = Integer.parseInt(params.get("reqw"));
				}
				catch(NumberFormatException nfe){
					requestWidth = AppConfig.DEFAULT_REQUEST_WIDTH;
				}
			}
			else{
				requestWidth = AppConfig.DEFAULT_REQUEST_WIDTH;
			}
		}
		return requestWidth;
	}
	
	public int getRequestHeight(){
		if(requestHeight == -1){
			if(params != null){
				try{
					requestHeight = Integer.parseInt(params.get("reqh"));
				}
				catch(NumberFormatException nfe){
					requestHeight = AppConfig.DEFAULT_REQUEST_HEIGHT;
				}
			}
			else{
				requestHeight = AppConfig.DEFAULT_REQUEST_HEIGHT;
			}
		}
		return requestHeight;
	}

	public int getYuvWidth(){
		if(yuvWidth == -1){
			if(params != null){
				try{
					yuvWidth = Integer.parseInt(params.get("yuvw"));
				}
				catch(NumberFormatException nfe){
					yuvWidth = AppConfig.DEFAULT_YUV_WIDTH;
				}
			}
			else{
				yuvWidth = AppConfig.DEFAULT_YUV_WIDTH;
			}
		}
		return yuvWidth;
	}
	
	public int getYuvHeight(){
		if(yuvHeight == -1){
			if(params != null){
				try{
					yuvHeight = Integer.parseInt(params.get("yuvh"));
				}
				catch(NumberFormatException nfe){
					yuvHeight = AppConfig.DEFAULT_YUV_HEIGHT;
				}
			}
			else{
				yuvHeight = AppConfig.DEFAULT_YUV_HEIGHT;
			}
		}
		return yuvHeight;
	}

	public AmrMode getVoiceCoding() {
		if(voiceCoding == AmrMode.AMRDEFAULT){
			if(params != null){
                if(params.get("voicecoding") == null){
                    // A missing key selects AMR475; otherwise AmrMode.valueOfName maps the text.
                    voiceCoding = AmrMode.AMR475;
                }else {
                    voiceCoding = AmrMode.valueOfName(params.get("voicecoding"));
                }
			}
			else{
				voiceCoding = AmrMode.AMR475;
			}
		}
		return voiceCoding;
	}

	public int getRotation(){
		if(rotation == -1){
			// Reads the key "rtation"; a missing or unparsable value gives 0.
			if(params == null || params.get("rtation") == null){
				rotation = 0;
				return rotation;
			}else {
				try {
					rotation = Integer.parseInt(params.get("rtation"));
				} catch (NumberFormatException e) {
					rotation = 0;
				}
			}
		}
		return rotation;
	}
	
	public String getHost(){
		if(host == null){
			String[] saddr = null;
			if(this.serverSpec != null) {
				// Limit 2 keeps any later colons in the port text; with no colon saddr[1] throws
				// ArrayIndexOutOfBoundsException, and a non-numeric port throws
				// NumberFormatException.
				saddr = serverSpec.split(":", 2);
			}
			else{
				// Without serverSpec, a missing "servers" entry throws NullPointerException.
				saddr = params.get("servers").split(":", 2);
			}
			host = saddr[0];
			port = Integer.parseInt(saddr[1]);
		}
		return host;
	}
	
	public int getPort(){
		// Gated on host rather than port, so whichever of getHost and getPort runs first fills
		// both fields.
		if(host == null){
			String[] saddr = null;
			if(this.serverSpec != null) {
				saddr = serverSpec.split(":", 2);
			}
			else{
				saddr = params.get("servers").split(":", 2);
			}
			host = saddr[0];
			port = Integer.parseInt(saddr[1]);
		}
		return port;
	}

}
