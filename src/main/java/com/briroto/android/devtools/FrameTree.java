/*
 * Builds the frame tree returned for Page.getResourceTree: one root frame for the app whose
 * resources are the files listed by the app's FileStore. The setters store fields on a keyed
 * GValue, createFrameTree starts a tree with an empty resources list that addResource appends to,
 * and createResourceEntry picks a resource type and MIME type from each file name.
 */
package com.briroto.android.devtools;

import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.FileStore;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.net.AppContext;

class FrameTree
{
    static public void setFrame(GValue tree, GValue resource)
    {
        tree.putValue(Helpers.literal("frame"), resource);
    }

    static public void setChildFrames(GValue tree, GValue frames)
    {
        tree.putValue(Helpers.literal("childFrames"), frames);
    }

    static public void setResources(GValue tree, GValue resources)
    {
        tree.putValue(Helpers.literal("resources"), resources);
    }

    /**
     * Works only on a tree that already has a "resources" list, as createFrameTree or setResources
     * provide, since it appends to that value.
     */
    static public void addResource(GValue tree, GValue resource)
    {
        tree.getObject(Helpers.literal("resources")).append(resource);
    }

    static public GValue createFrameTree(GValue rootResource)
    {
        GValue tree = GFactory.createIntValue(2);
        setFrame(tree, rootResource);
        setResources(tree, GFactory.createIntValue(1));

        return tree;
    }

    /**
     * Matching is by name and case-sensitive: "settings.dat" and ".dat_backup" become JSON
     * documents, "photo.jpg" an image, and "photo.JPG" or "notes" plain text.
     */
    static public GValue createResourceEntry(String name)
    {
        GValue resource = GFactory.createIntValue(2);
        resource.put(Helpers.literal("url"), name);

        if(name.endsWith(".dat") || name.startsWith(".dat"))
        {
            resource.put(Helpers.literal("type"), Helpers.literal("Document"));
            resource.put(Helpers.literal("mimeType"), Helpers.literal("application/json"));
        }
        else if(name.endsWith(".jpg"))
        {
            resource.put(Helpers.literal("type"), Helpers.literal("Image"));
            resource.put(Helpers.literal("mimeType"), Helpers.literal("image/jpeg"));
        }
        else
        {
            resource.put(Helpers.literal("type"), Helpers.literal("Document"));
            resource.put(Helpers.literal("mimeType"), Helpers.literal("text/plain"));
        }

        return resource;
    }

    static public GValue buildResourceTree(AppContext ctx)
    {
        // The root gets id "0" in place of the one createResource derives, and an empty url, which
        // getResourceContent answers with its root-frame placeholder text.
        GValue rootResource = ResourceFields.createResource(Helpers.literal("app_root"));
        ResourceFields.setId(rootResource, Helpers.literal("0"));
        ResourceFields.setUrl(rootResource, Helpers.emptyString());
        GValue tree = createFrameTree(rootResource);
        FileStore factory = HalFactory.createFileStore(ctx.getContext().getContext(), null, true);
        GVector resources = factory.listFileNames();

        for(int i = 0; i < resources.length(); i++)
        {
            // ImageCache is left out; every other name becomes one resource, in the order the
            // store lists them.
            if(!resources.elementAt(i).equals("ImageCache"))
            {
                addResource(tree, createResourceEntry((String)resources.elementAt(i)));
            }
        }

        return tree;
    }
}
