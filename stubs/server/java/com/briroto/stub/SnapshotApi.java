// Stand-in for the snapshot service (snapshot.mapshare.example, reached through the stub's https
// tunnel): invites/{code}/snapshot answers a signed-in account with a JPEG it renders at the width
// and height asked for, in a solid colour taken from the invite code, and keeps what it was asked.
package com.briroto.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public final class SnapshotApi implements ApiStubServer.Binary
{
    /** A snapshot as it was asked for and rendered. */
    public static final class Snapshot
    {
        public String code, account;
        public int width, height, rgb;
    }

    private final List<Snapshot> snapshots = new ArrayList<>();

    public synchronized List<Snapshot> getSnapshots() { return new ArrayList<>(snapshots); }

    @Override
    public synchronized ApiStubServer.Media media(String method, String path, Map<String, String> query, String account)
        throws Exception
    {
        String[] p = path.split("/");
        if (p.length != 3 || !"invites".equals(p[0]) || !"snapshot".equals(p[2]))
        {
            return null;
        }
        Snapshot s = new Snapshot();
        s.code = p[1];
        s.account = account;
        s.width = Integer.parseInt(query.getOrDefault("width", "0"));
        s.height = Integer.parseInt(query.getOrDefault("height", "0"));
        if (s.width <= 0 || s.height <= 0)
        {
            return null;
        }
        s.rgb = s.code.hashCode() & 0xffffff;
        BufferedImage image = new BufferedImage(s.width, s.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(s.rgb));
        g.fillRect(0, 0, s.width, s.height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpeg", out);
        snapshots.add(s);
        return new ApiStubServer.Media("image/jpeg", out.toByteArray());
    }
}
