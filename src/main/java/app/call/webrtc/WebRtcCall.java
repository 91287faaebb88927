/*
 * Runs one audio call over a WebRTC peer connection, with signaling carried by the chat socket.
 * The base constructor calls startConnection, which creates the connection once and adds the local
 * stream. Negotiation starts from sendOffer or from an incoming offer, and onCreateSuccess sends
 * each resulting SDP before setting it locally. handleSignal applies remote offers, answers and
 * ICE candidates, holding candidates until a remote description exists; onSetSuccess then flushes
 * them. closeConnection resets the state. Stream arrival reports true through onConnectionChange,
 * while a disconnect or stream removal closes the call and reports false.
 */
package app.call.webrtc;

import android.content.Context;

import app.socket.ChatSocket;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebRtcCall extends WebRtcCallBase implements SdpObserver, PeerConnection.Observer {
  public WebRtcCall(int receiverId, Context context, Function1<? super Boolean, Unit> onConnectionChange){
    super(receiverId, context, onConnectionChange);
  }

  /**
   * These two fields must keep having no initializers. startConnection runs inside the superclass
   * constructor, before this class's field initializers, so an explicit null or false here would
   * wipe what it set.
   */
  public PeerConnection peerConnection;

  public boolean connected;

  /**
   * Initialized only after startConnection has already run, which works because startConnection
   * never touches this list. handleSignal fills it, and onSetSuccess drains it.
   */
  public final java.util.List<IceCandidate> pendingCandidates = new java.util.ArrayList<>();

  @Override
  public void startConnection(){
    // The connected flag makes repeated calls a no-op until closeConnection clears it.
    if (!connected) {
      connected = true;
      PeerConnection pc;
      pc = peerFactory.createPeerConnection(iceServers, mediaConstraints, this);
      peerConnection = pc;
      if (pc != null) {
        pc.addStream(localStream);
      }
    }
  }

  @Override
  public void sendOffer(){
    PeerConnection pc = peerConnection;
    if (pc != null) {
      // The offer arrives asynchronously in onCreateSuccess, which sends it and sets it as the
      // local description.
      pc.createOffer(this, mediaConstraints);
    }
  }

  @Override
  public void handleSignal(JSONObject jsonObj){
    if (jsonObj == null){
      Intrinsics.checkNotNullParameter(jsonObj, "jsonObj");
    }
    try{
      // Signals are ignored before startConnection, after closeConnection, and when the object is
      // empty.
      if (connected && jsonObj.length() > 0) {
        // get throws JSONException when type is missing. That case, and any other missing field,
        // is caught below and only logged.
        String type = jsonObj.get("type").toString();
        if (type == null){
          return;
        }
        switch (type){
          case "offer":
            PeerConnection pc;
            if ((pc = peerConnection) != null) {
              // An incoming offer becomes the remote description and is answered at once. The
              // answer goes out through onCreateSuccess, just like an offer.
              pc.setRemoteDescription(this, new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), jsonObj.get("sdp").toString()));
            }

            pc = peerConnection;
            if (pc != null) {
              pc.createAnswer(this, mediaConstraints);
              return;
            }
            break;

          case "answer":
            pc = peerConnection;
            if (pc != null) {
              // An answer completes the negotiation begun by sendOffer.
              pc.setRemoteDescription(this, new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), jsonObj.get("sdp").toString()));
              return;
            }
            break;

          case "candidate":
            pc = peerConnection;
            // Candidates are applied only after a remote description is set. Earlier candidates
            // wait in pendingCandidates until onSetSuccess.
            if ((pc != null ? pc.getRemoteDescription() : null) != null) {
              pc = peerConnection;
              if (pc != null) {
                // The wire fields map id to sdpMid, label to sdpMLineIndex and candidate to the
                // SDP line, matching the packets onIceCandidate sends.
                pc.addIceCandidate(new IceCandidate(jsonObj.get("id").toString(), jsonObj.getInt("label"), jsonObj.get("candidate").toString()));
                return;
              }
              return;
            }
            pendingCandidates.add(new IceCandidate(jsonObj.get("id").toString(), jsonObj.getInt("label"), jsonObj.get("candidate").toString()));
            break;

          case "dispose":
            // A dispose signal closes the connection locally without calling onConnectionChange.
            closeConnection();
            break;
        }

      }
    } catch(JSONException e){
      // A malformed signal is logged and dropped, and the connection stays as it was.
      e.printStackTrace();
    }

  }

  @Override
  public void closeConnection(){
    PeerConnection pc = peerConnection;
    if (pc != null) {
      pc.close();
    }
    // Clearing both fields lets a later startConnection build a fresh connection.
    peerConnection = null;
    connected = false;
  }

  @Override
  public void onAddStream(MediaStream stream) {
    // Reports true when the remote stream arrives, not when ICE reaches a connected state.
    onConnectionChange.invoke(true);
  }

  @Override
  public void onCreateSuccess(SessionDescription sdp) {
    try {
      JSONObject packet = new JSONObject();
      // A null sdp or type throws here and lands in the catch, so nothing is sent or set.
      SessionDescription.Type type = sdp != null ? sdp.type : null;
      if (type == null) {
        Intrinsics.throwNpe();
      }
      packet.put("type", type.canonicalForm());
      // The same socket event carries offers, answers and candidates, with receiver naming the
      // remote user.
      packet.put("receiver", receiverId);
      packet.put("sdp", sdp.description);
      if (ChatSocket.instance == null) {
        ChatSocket.instance = new ChatSocket(context);
      }
      ChatSocket.instance.emitIfConnected("call_data_channel_app2server", packet);
      // The description is sent out before it is set locally.
      PeerConnection pc = peerConnection;
      if (pc != null) {
        pc.setLocalDescription(this, sdp);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onIceCandidate(IceCandidate ice) {
    try {
        JSONObject packet = new JSONObject();
        // Uses the same field names that handleSignal reads: id, label and candidate.
        packet.put("id", ice != null ? ice.sdpMid : null);
        packet.put("label", ice != null ? Integer.valueOf(ice.sdpMLineIndex) : null);
        packet.put("candidate", ice != null ? ice.sdp : null);
        packet.put("receiver", receiverId);
        packet.put("type", "candidate");
        if (ChatSocket.instance == null) {
          ChatSocket.instance = new ChatSocket(context);
        }
        ChatSocket.instance.emitIfConnected("call_data_channel_app2server", packet);
    } catch (Exception e) {
        e.printStackTrace();
    }
  }

  @Override
  public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
    // Only DISCONNECTED triggers closing here; every other state leaves the connection alone.
    if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
      closeConnection();
      onConnectionChange.invoke(false);
    }
  }

  @Override
  public void onRemoveStream(MediaStream stream) {
    closeConnection();
    onConnectionChange.invoke(false);
  }

  @Override
  public void onCreateFailure(String p1) {}
  @Override
  public void onDataChannel(DataChannel p1) {}
  @Override
  public void onIceConnectionReceivingChange(boolean p1) {}
  @Override
  public void onIceGatheringChange(PeerConnection.IceGatheringState p1) {}
  @Override
  public void onRenegotiationNeeded() {}
  @Override
  public void onSetFailure(String p1) {}
  @Override
  public void onSetSuccess() {
    PeerConnection pc = peerConnection;
    // onSetSuccess fires for local and remote descriptions alike. The remote check ensures queued
    // candidates are added, in arrival order, only once a remote description exists.
    if (pc != null && pc.getRemoteDescription() != null) {
      for (IceCandidate c : pendingCandidates) pc.addIceCandidate(c);
      pendingCandidates.clear();
    }
  }
  @Override
  public void onSignalingChange(PeerConnection.SignalingState p1) {}
}
