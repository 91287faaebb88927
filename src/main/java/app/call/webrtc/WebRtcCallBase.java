/*
 * Builds what a call needs before any peer connection exists: a PeerConnectionFactory, a local
 * stream with one audio track, ICE servers and media constraints. The constructor sets these up in
 * order and then calls the subclass's startConnection. That override therefore runs before the
 * subclass's own constructor body and field initializers. ICE servers come from TURN entries in
 * AppState.iceServersJson, followed by five fixed STUN servers. The subclass drives signaling
 * through sendOffer, handleSignal and closeConnection.
 */
package app.call.webrtc;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import org.webrtc.AudioSource;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

import app.state.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WebRtcCallBase {
  public final Context context;

  public final PeerConnectionFactory peerFactory;

  public final MediaConstraints mediaConstraints;
  public final MediaStream localStream;

  /**
   * Id of the remote user, written as receiver into every outgoing signaling packet.
   */
  public final int receiverId;

  public AudioSource audioSource;

  /**
   * Invoked with true when remote media arrives and false when the call drops.
   */
  public final Function1<Boolean, Unit> onConnectionChange;

  public final LinkedList<PeerConnection.IceServer> iceServers;

  public WebRtcCallBase(int receiverId, Context context, Function1<? super Boolean, Unit> onConnectionChange){
    super();
    this.receiverId = receiverId;
    this.context = context;
    this.onConnectionChange = (Function1<Boolean, Unit>) onConnectionChange;
    iceServers = new LinkedList<PeerConnection.IceServer>();

    mediaConstraints = new MediaConstraints();

    // Global WebRTC setup has to run before the factory is constructed.
    PeerConnectionFactory.initializeAndroidGlobals(context, true, true, true);

    peerFactory = new PeerConnectionFactory();

    localStream = peerFactory.createLocalMediaStream("LOCALMS");

    // An empty string skips parsing and leaves only the STUN servers.
    if (AppState.iceServersJson.length() > 0) {
      try {
        // Each entry needs host, port, username and password. For example, host relay with port
        // 3478 gives turn:relay:3478. A bad entry ends the loop through the catch, keeping the
        // servers already added.
        Iterator<JSONObject> iterator = toJsonIterator(new JSONArray(AppState.iceServersJson));
        while (iterator.hasNext()) {
          JSONObject jsonIceServer = iterator.next();
          iceServers.add(new PeerConnection.IceServer("turn:" + jsonIceServer.get("host") + ":" + jsonIceServer.get("port"),
              jsonIceServer.get("username").toString(),
              jsonIceServer.get("password").toString()));

        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // The STUN servers are appended after the TURN entries, so any configured relay is listed
    // first.
    iceServers.add(new PeerConnection.IceServer("stun:stun.l.google.com:19302"));
    iceServers.add(new PeerConnection.IceServer("stun:stun1.l.google.com:19302"));
    iceServers.add(new PeerConnection.IceServer("stun:stun2.l.google.com:19302"));
    iceServers.add(new PeerConnection.IceServer("stun:stun3.l.google.com:19302"));
    iceServers.add(new PeerConnection.IceServer("stun:stun4.l.google.com:19302"));

    // Audio is received and video is not; DTLS-SRTP key agreement is requested only as an optional
    // constraint.
    mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
    mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
    mediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));

    // The same constraints object later shapes every offer and answer.
    audioSource = peerFactory.createAudioSource(mediaConstraints);
    localStream.addTrack(peerFactory.createAudioTrack("101", audioSource));
    // Comes last so that the factory, stream, servers and constraints all exist when the override
    // uses them.
    startConnection();
  }

  public abstract void startConnection();
  public abstract void sendOffer();

  public abstract void handleSignal(JSONObject jsonObj);

  public abstract void closeConnection();

  /**
   * Lazily maps indices from 0 up to length through JsonIteratorMapper. An array of 3 yields the
   * objects at 0, 1 and 2, each read only when next() is called.
   */
  public final Iterator<JSONObject> toJsonIterator(JSONArray arr){
    IntRange indices = RangesKt.until(0, arr.length());
    Sequence<JSONObject> arrayParamsIterable = SequencesKt.map(CollectionsKt.asSequence(indices), new JsonIteratorMapper(arr));
    return arrayParamsIterable.iterator();
  }
}
