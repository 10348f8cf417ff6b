package com.c.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Stand-in for the image loader under its shrunk name: hands on to Picasso 2.5.2.
 */
public class ac {
    private final Picasso picasso;

    private ac(Picasso picasso) {
        this.picasso = picasso;
    }

    public static ac a(Context context) {
        return new ac(Picasso.with(context));
    }

    public Request a(String url) {
        return new Request(picasso.load(url));
    }

    /** One image request: shaped by c() (fit) and a() (centre crop), then loaded into a view. */
    public static class Request {
        private final RequestCreator creator;

        Request(RequestCreator creator) {
            this.creator = creator;
        }

        public Request c() {
            creator.fit();
            return this;
        }

        public Request a() {
            creator.centerCrop();
            return this;
        }

        public Request a(int placeholderResId) {
            creator.placeholder(placeholderResId);
            return this;
        }

        public void a(ImageView view) {
            creator.into(view);
        }
    }
}
