/*
 * Plays a looping onboarding video from a remote source in a TextureView, starts it silent, and
 * lets the user turn sound on, replay from the start, or continue to GoogleFitJilFragment.
 * onResume attaches the surface listener only when a network is connected. That listener builds a
 * MediaPlayer, prepares it asynchronously, and once prepared rescales the view to the video's
 * aspect ratio and starts playback. The single mediaPlayer field is shared by the listener, the
 * mute switch and replay. releaseMediaPlayer tears it down on pause, on player error, or when
 * resuming offline, and the buffering views are hidden once the first frame renders or an error
 * occurs.
 */
package io.workout.fitnessapp.onboarding.jil

import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import io.workout.fitnessapp.MainActivity
import io.workout.fitnessapp.R
import io.workout.fitnessapp.utils.globalEventTracker
import io.workout.fitnessapp.utils.isNetworkConnected

import kotlinx.android.synthetic.main.fragment_jil_onboarding_video.view.*

import java.io.IOException

class IntroduceJilVideoFragment : Fragment() {

    /**
     * Owns player creation: each time the texture becomes available, a new MediaPlayer is built
     * against it; the other three callbacks do little.
     */
    private val surfaceTextureListener: TextureView.SurfaceTextureListener =
        object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(
                surfaceTexture: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                // This wrapper exists only to hand the texture to the player, and it is released
                // in the finally block below whether setup succeeds or throws.
                val surface = Surface(surfaceTexture)
                mediaPlayer = MediaPlayer()
                mediaPlayer?.setSurface(surface)
                if (mediaPlayer != null) {
                    // Any of the four exceptions below is swallowed; the player is then left
                    // unprepared, nothing plays and the buffering views stay visible.
                    try {
                        mediaPlayer!!.setDataSource("https://videos.example/onboarding/welcome.mp4")
                        // Looping keeps the clip repeating until the player is released in
                        // onPause.
                        mediaPlayer!!.isLooping = true
                        mediaPlayer!!.prepareAsync()
                        mediaPlayer!!.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                            // Runs once preparation finishes, because the transform needs the real
                            // video size, known only now; playback starts silent and sound comes
                            // on only through the mute_sound switch.
                            override fun onPrepared(player: MediaPlayer) {
                                adjustAspectRatio(
                                    player.videoWidth.toFloat(),
                                    player.videoHeight.toFloat()
                                )
                                player.start()
                                muteAudio()
                            }
                        })
                        mediaPlayer?.setOnInfoListener(object : MediaPlayer.OnInfoListener {
                            override fun onInfo(
                                mp: MediaPlayer,
                                what: Int,
                                extra: Int
                            ): Boolean {
                                // Only the first rendered frame is handled and reported with true;
                                // every other info code returns false.
                                when (what) {
                                    MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                                        showVideoButtons()
                                        hideBufferingVideoText()
                                        return true
                                    }
                                }
                                return false
                            }
                        })
                        mediaPlayer?.setOnErrorListener(object : MediaPlayer.OnErrorListener {
                            // The failed player is torn down at once so mediaPlayer becomes null
                            // and the buffering views don't stay up; a new one is built on a later
                            // onResume if the texture exists and a network is connected.
                            override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
                                releaseMediaPlayer()
                                hideBufferingVideoText()
                                return false
                            }
                        })
                    } catch (illegalArgumentException: IllegalArgumentException) {
                        // Ignore EXCEPTION
                    } catch (securityException: SecurityException) {
                        // Ignore EXCEPTION
                    } catch (illegalStateException: IllegalStateException) {
                        // Ignore EXCEPTION
                    } catch (ioException: IOException) {
                        // Ignore EXCEPTION
                    } finally {
                        surface.release()
                    }
                }
            }

            override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
                // The texture is released here, and returning true tells the TextureView that
                // nothing more renders into it.
                surfaceTexture.release()
                return true
            }

            override fun onSurfaceTextureSizeChanged(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                // Nothing to do
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                // Nothing to do
            }
        }

    /**
     * One listener shared by the replay icon and textView123.
     */
    private val replay = View.OnClickListener {
        replayVideo()
    }

    /**
     * Null before the surface is ready, after releaseMediaPlayer, and between onPause and the next
     * player being built; every use below checks for null first.
     */
    var mediaPlayer: MediaPlayer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_jil_onboarding_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        globalEventTracker("jil_onboarding_screen_video", null)
        requireView().card_continue.setOnClickListener{
            (activity as MainActivity).replaceFragment(GoogleFitJilFragment())
        }

        // Checked means sound on: checking sets volume to full and shows the mute icon, unchecking
        // sets volume to zero and shows the volume-up icon.
        requireView().mute_sound.setOnCheckedChangeListener { compoundButton, checked ->
            if (checked) {
                unmuteAudio()
                requireView().mute_sound.setBackgroundResource(R.drawable.ic_baseline_volume_mute_24)
            } else {
                muteAudio()
                requireView().mute_sound.setBackgroundResource(R.drawable.ic_baseline_volume_up_24)
            }
        }

        requireView().iv_video_control.setOnClickListener(replay)
        requireView().textView123.setOnClickListener(replay)
    }

    private fun replayVideo() {
        // Setting isChecked fires the switch listener only if the state changes, so replaying a
        // silent video turns sound on, while replaying with sound already on leaves the volume
        // alone.
        mediaPlayer?.seekTo(0)
        requireView().mute_sound.isChecked = true
    }

    private fun showVideoButtons() {
    }

    /**
     * Hides both the text and the spinner; called on the first rendered frame and on player error.
     */
    private fun hideBufferingVideoText() {
        requireView().buffering_video_textview.visibility = View.GONE
        requireView().buffering_video_progress.visibility = View.GONE
    }

    private fun muteAudio() {
        if (mediaPlayer != null) {
            mediaPlayer!!.setVolume(0f, 0f)
        }
    }

    private fun unmuteAudio() {
        if (mediaPlayer != null) {
            mediaPlayer!!.setVolume(1f, 1f)
        }
    }

    /**
     * TextureView stretches the frame to fill the view, so the final matrix scales one axis back
     * up to restore the video's own ratio, cropping the overflow evenly around the centre.
     */
    private fun adjustAspectRatio(videoWidth: Float, videoHeight: Float) {
        val viewWidth: Int = requireView().intro_video_view.width
        val viewHeight: Int = requireView().intro_video_view.height
        // Both start at 1 so the axis not chosen below keeps the view's own stretch.
        var scaleX = 1f
        var scaleY = 1f
        if ((videoWidth > viewWidth) && (videoHeight > viewHeight)) {
            val matrix = Matrix()
            matrix.setScale(
                videoWidth / viewWidth, videoHeight / viewHeight,
                (viewWidth / 2).toFloat(), (viewHeight / 2).toFloat()
            )
            requireView().intro_video_view.setTransform(matrix)
        }
        if (videoWidth < viewWidth && videoHeight < viewHeight) {
            val matrix = Matrix()
            matrix.setScale(
                viewWidth / videoWidth, viewHeight / videoHeight,
                (viewWidth / 2).toFloat(), (viewHeight / 2).toFloat()
            )
            requireView().intro_video_view.setTransform(matrix)
        }
        // Example: view 1080x1920, video 1920x1080; the width test fails, the height test passes,
        // so scaleX = (1920/1080)/(1080/1920) ≈ 1.778/0.5625 ≈ 3.16, making the content about
        // 3413x1920, a 16:9 frame cropped at the sides. A video of matching ratio, say 720x1280,
        // gives 1.5/1.5 = 1, so there is no change.
        if (viewWidth > videoWidth) {
            scaleY = viewWidth / videoWidth / (viewHeight / videoHeight)
        } else if (viewHeight > videoHeight) {
            scaleX = viewHeight / videoHeight / (viewWidth / videoWidth)
        }

        // scale around the center of the view
        val pivotPointX = viewWidth / 2
        val pivotPointY = viewHeight / 2
        val matrix = Matrix()
        matrix.setScale(scaleX, scaleY, pivotPointX.toFloat(), pivotPointY.toFloat())
        requireView().intro_video_view.setTransform(matrix)
    }

    /**
     * Stops only a playing player, then resets and releases it and clears the field; with the
     * field null, a second call does nothing.
     */
    private fun releaseMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    /**
     * The player is released on every pause; onResume re-attaches the surface listener, and builds
     * a new player at once when the surface is still available.
     */
    override fun onPause() {
        super.onPause()
        // Volume is set back to full on the outgoing player just before it is released.
        unmuteAudio()
        releaseMediaPlayer()
    }

    override fun onResume() {
        super.onResume()
        // Offline, the listener is not attached, so no player is built, and any existing one is
        // released.
        if (isNetworkConnected()) {
            requireView().intro_video_view.surfaceTextureListener = surfaceTextureListener
            // When the texture already exists, as after a pause, the available callback won't fire
            // again, so it is called here directly with the view's current size.
            requireView().intro_video_view.surfaceTexture?.let {
                surfaceTextureListener.onSurfaceTextureAvailable(
                    it, requireView().intro_video_view.width, requireView().intro_video_view.height
                )
            }
        } else {
            releaseMediaPlayer()
        }
    }

}
