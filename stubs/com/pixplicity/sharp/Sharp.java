// Stand-in for com.pixplicity.sharp (the Sharp SVG library, not served by the Maven repo). It parses
// the common SVG shapes (path, rect, circle, ellipse, line, polyline, polygon, in nested groups) with
// solid fills and strokes, opacity and transforms, and records them into an android.graphics.Picture.
// Gradients, text, images and <use> are not drawn.
package com.pixplicity.sharp;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Sharp {
    private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");
    private static final Pattern TRANSFORM = Pattern.compile("(\\w+)\\s*\\(([^)]*)\\)");

    private final String svg;

    private Sharp(String svg) {
        this.svg = svg;
    }

    public static Sharp loadString(String svg) {
        return new Sharp(svg);
    }

    public static Sharp loadFile(File file) {
        try {
            return new Sharp(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new SvgParseException(e);
        }
    }

    /** Reads the whole stream; closing it is the caller's job. */
    public static Sharp loadInputStream(InputStream stream) {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return new Sharp(out.toString("UTF-8"));
        } catch (IOException e) {
            throw new SvgParseException(e);
        }
    }

    public SharpDrawable getDrawable() {
        return getSharpPicture().getDrawable();
    }

    /** Parses the SVG; throws {@link SvgParseException} when it is no well-formed SVG. */
    public SharpPicture getSharpPicture() {
        List<Shape> shapes = new ArrayList<>();
        RectF viewBox = null;
        float width = 0f, height = 0f;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(svg));
            Deque<Style> styles = new ArrayDeque<>();
            boolean root = true;
            int skipDepth = 0;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.END_TAG) {
                    if (skipDepth > 0) skipDepth--;
                    else styles.pop();
                    continue;
                }
                if (event != XmlPullParser.START_TAG)
                    continue;
                String name = parser.getName();
                if (root) {
                    if (!"svg".equals(name))
                        throw new SvgParseException("not an SVG document: <" + name + ">");
                    root = false;
                    width = number(parser.getAttributeValue(null, "width"), 0f);
                    height = number(parser.getAttributeValue(null, "height"), 0f);
                    float[] vb = numbers(parser.getAttributeValue(null, "viewBox"));
                    if (vb.length == 4)
                        viewBox = new RectF(vb[0], vb[1], vb[0] + vb[2], vb[1] + vb[3]);
                }
                // Every element inside defs, clipPath, mask, symbol or pattern is skipped here,
                // including gradient definitions in defs, which the Sharp library reads to paint
                // url() fills. In this stub such a fill gets no colour from color() and is not
                // drawn.
                if (skipDepth > 0 || "defs".equals(name) || "clipPath".equals(name) || "mask".equals(name)
                        || "symbol".equals(name) || "pattern".equals(name)) {
                    skipDepth++;
                    continue;
                }
                Style style = new Style(styles.peek(), parser);
                styles.push(style);
                Path path = shapePath(name, parser);
                if (path != null)
                    shapes.add(new Shape(path, style));
            }
            if (root)
                throw new SvgParseException("empty document");
            if (!styles.isEmpty() || skipDepth > 0)
                throw new SvgParseException("unexpected end of document");
        } catch (SvgParseException e) {
            throw e;
        } catch (Exception e) {
            throw new SvgParseException(e);
        }

        RectF limits = null;
        for (Shape shape : shapes) {
            RectF r = shape.bounds();
            if (limits == null) limits = r;
            else limits.union(r);
        }
        RectF bounds = viewBox != null ? viewBox
                : width > 0f && height > 0f ? new RectF(0f, 0f, width, height) : null;
        RectF frame = bounds != null ? bounds : limits != null ? limits : new RectF();
        Picture picture = new Picture();
        android.graphics.Canvas canvas = picture.beginRecording(
                Math.max(1, (int) Math.ceil(frame.width())), Math.max(1, (int) Math.ceil(frame.height())));
        canvas.translate(-frame.left, -frame.top);
        for (Shape shape : shapes)
            shape.draw(canvas);
        picture.endRecording();
        return new SharpPicture(picture, bounds, limits);
    }

    private static Path shapePath(String name, XmlPullParser p) {
        Path path = new Path();
        switch (name) {
            case "path":
                String d = p.getAttributeValue(null, "d");
                if (d == null || d.trim().isEmpty()) return null;
                return PathParser.createPathFromPathData(d);
            case "rect":
                float x = attr(p, "x"), y = attr(p, "y"), w = attr(p, "width"), h = attr(p, "height");
                float rx = attr(p, "rx"), ry = attr(p, "ry");
                if (rx == 0f) rx = ry;
                if (ry == 0f) ry = rx;
                if (rx > 0f)
                    path.addRoundRect(new RectF(x, y, x + w, y + h), rx, ry, Path.Direction.CW);
                else
                    path.addRect(x, y, x + w, y + h, Path.Direction.CW);
                return path;
            case "circle":
                path.addCircle(attr(p, "cx"), attr(p, "cy"), attr(p, "r"), Path.Direction.CW);
                return path;
            case "ellipse":
                float cx = attr(p, "cx"), cy = attr(p, "cy"), erx = attr(p, "rx"), ery = attr(p, "ry");
                path.addOval(new RectF(cx - erx, cy - ery, cx + erx, cy + ery), Path.Direction.CW);
                return path;
            case "line":
                path.moveTo(attr(p, "x1"), attr(p, "y1"));
                path.lineTo(attr(p, "x2"), attr(p, "y2"));
                return path;
            case "polyline":
            case "polygon":
                float[] points = numbers(p.getAttributeValue(null, "points"));
                if (points.length < 2) return null;
                path.moveTo(points[0], points[1]);
                for (int i = 2; i + 1 < points.length; i += 2)
                    path.lineTo(points[i], points[i + 1]);
                if (name.equals("polygon"))
                    path.close();
                return path;
            default:
                return null;
        }
    }

    private static float attr(XmlPullParser p, String name) {
        return number(p.getAttributeValue(null, name), 0f);
    }

    private static float number(String value, float fallback) {
        float[] n = numbers(value);
        return n.length > 0 ? n[0] : fallback;
    }

    private static float[] numbers(String value) {
        if (value == null)
            return new float[0];
        List<Float> list = new ArrayList<>();
        Matcher m = NUMBER.matcher(value);
        while (m.find())
            list.add(Float.parseFloat(m.group()));
        float[] out = new float[list.size()];
        for (int i = 0; i < out.length; i++)
            out[i] = list.get(i);
        return out;
    }

    /** The paint attributes of one element, inherited from its parent, and its transform to the root's units. */
    private static final class Style {
        Integer fill = Color.BLACK;
        Integer stroke = null;
        float strokeWidth = 1f, opacity = 1f, fillOpacity = 1f, strokeOpacity = 1f;
        final Matrix matrix = new Matrix();

        Style(Style parent, XmlPullParser p) {
            if (parent != null) {
                fill = parent.fill;
                stroke = parent.stroke;
                strokeWidth = parent.strokeWidth;
                fillOpacity = parent.fillOpacity;
                strokeOpacity = parent.strokeOpacity;
                opacity = parent.opacity;
                matrix.set(parent.matrix);
            }
            for (int i = 0; i < p.getAttributeCount(); i++)
                set(p.getAttributeName(i), p.getAttributeValue(i), parent);
            String css = p.getAttributeValue(null, "style");
            if (css != null)
                for (String declaration : css.split(";")) {
                    int colon = declaration.indexOf(':');
                    if (colon > 0)
                        set(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim(), parent);
                }
        }

        private void set(String name, String value, Style parent) {
            switch (name) {
                case "fill": fill = color(value); break;
                case "stroke": stroke = color(value); break;
                case "stroke-width": strokeWidth = number(value, 1f); break;
                case "fill-opacity": fillOpacity = number(value, 1f); break;
                case "stroke-opacity": strokeOpacity = number(value, 1f); break;
                case "opacity": opacity = (parent != null ? parent.opacity : 1f) * number(value, 1f); break;
                case "transform": matrix.preConcat(transform(value)); break;
                default: break;
            }
        }

        /** Null for "none" and for paints this stand-in cannot draw (gradients, patterns). */
        private static Integer color(String value) {
            String v = value.trim().toLowerCase(Locale.ROOT);
            if (v.startsWith("#") && v.length() == 4)
                v = "#" + v.charAt(1) + v.charAt(1) + v.charAt(2) + v.charAt(2) + v.charAt(3) + v.charAt(3);
            if (v.startsWith("rgb(")) {
                float[] c = numbers(v);
                return c.length == 3 ? Color.rgb((int) c[0], (int) c[1], (int) c[2]) : null;
            }
            try {
                return Color.parseColor(v);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        private static Matrix transform(String value) {
            Matrix result = new Matrix();
            Matcher m = TRANSFORM.matcher(value);
            while (m.find()) {
                float[] a = numbers(m.group(2));
                Matrix step = new Matrix();
                switch (m.group(1)) {
                    case "translate":
                        if (a.length > 0) step.setTranslate(a[0], a.length > 1 ? a[1] : 0f);
                        break;
                    case "scale":
                        if (a.length > 0) step.setScale(a[0], a.length > 1 ? a[1] : a[0]);
                        break;
                    case "rotate":
                        if (a.length == 3) step.setRotate(a[0], a[1], a[2]);
                        else if (a.length > 0) step.setRotate(a[0]);
                        break;
                    case "matrix":
                        if (a.length == 6)
                            step.setValues(new float[]{a[0], a[2], a[4], a[1], a[3], a[5], 0f, 0f, 1f});
                        break;
                    default:
                        break;
                }
                result.preConcat(step);
            }
            return result;
        }
    }

    private static final class Shape {
        final Path path;
        final Paint fill, stroke;
        final Matrix matrix;

        Shape(Path path, Style style) {
            this.path = path;
            this.matrix = style.matrix;
            fill = paint(style.fill, style.fillOpacity * style.opacity, Paint.Style.FILL);
            stroke = paint(style.stroke, style.strokeOpacity * style.opacity, Paint.Style.STROKE);
            if (stroke != null)
                stroke.setStrokeWidth(style.strokeWidth);
        }

        private static Paint paint(Integer color, float opacity, Paint.Style style) {
            if (color == null)
                return null;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(style);
            paint.setColor(color);
            paint.setAlpha(Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, opacity))));
            return paint;
        }

        RectF bounds() {
            RectF r = new RectF();
            path.computeBounds(r, true);
            if (stroke != null)
                r.inset(-stroke.getStrokeWidth() / 2f, -stroke.getStrokeWidth() / 2f);
            matrix.mapRect(r);
            return r;
        }

        void draw(android.graphics.Canvas canvas) {
            canvas.save();
            canvas.concat(matrix);
            if (fill != null) canvas.drawPath(path, fill);
            if (stroke != null) canvas.drawPath(path, stroke);
            canvas.restore();
        }
    }
}
