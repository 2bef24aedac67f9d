/*
 * Small working replacement for the support library's NotificationCompat (the only support-v4 on
 * Maven Central lacks build(), setStyle and InboxStyle): hands on to Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder ioBuilder;

        public Builder(Context poContext) {
            ioBuilder = new Notification.Builder(poContext);
        }

        public Builder setSmallIcon(int piIcon) { ioBuilder.setSmallIcon(piIcon); return this; }
        public Builder setWhen(long plWhen) { ioBuilder.setWhen(plWhen); return this; }
        public Builder setContentTitle(CharSequence psTitle) { ioBuilder.setContentTitle(psTitle); return this; }
        public Builder setContentText(CharSequence psText) { ioBuilder.setContentText(psText); return this; }
        public Builder setTicker(CharSequence psTicker) { ioBuilder.setTicker(psTicker); return this; }
        public Builder setLargeIcon(Bitmap poIcon) { ioBuilder.setLargeIcon(poIcon); return this; }
        public Builder setContentIntent(PendingIntent poIntent) { ioBuilder.setContentIntent(poIntent); return this; }
        public Builder setDefaults(int piDefaults) { ioBuilder.setDefaults(piDefaults); return this; }
        public Builder setAutoCancel(boolean pbAutoCancel) { ioBuilder.setAutoCancel(pbAutoCancel); return this; }
        public Builder setOngoing(boolean pbOngoing) { ioBuilder.setOngoing(pbOngoing); return this; }
        public Builder setSound(Uri poSound) { ioBuilder.setSound(poSound); return this; }
        /**
         * A null style throws here because ioStyle is read from it, while the support library's
         * setStyle accepts null.
         */
        public Builder setStyle(Style poStyle) { ioBuilder.setStyle(poStyle.ioStyle); return this; }

        public Notification build() {
            return ioBuilder.build();
        }
    }

    public abstract static class Style {
        final Notification.Style ioStyle;

        Style(Notification.Style poStyle) {
            ioStyle = poStyle;
        }
    }

    public static class InboxStyle extends Style {
        public InboxStyle() {
            super(new Notification.InboxStyle());
        }

        public InboxStyle setBigContentTitle(CharSequence psTitle) {
            ((Notification.InboxStyle) ioStyle).setBigContentTitle(psTitle);
            return this;
        }

        public InboxStyle addLine(CharSequence psLine) {
            ((Notification.InboxStyle) ioStyle).addLine(psLine);
            return this;
        }
    }
}
