package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;

/**
 * Textures, models and meshes by id, each made once and then kept until `clear`. The art is
 * missing, so each is a blank placeholder: a white texture, a model holding one mesh, a mesh with
 * an appearance of its own.
 */
final class ModelLoader {

	private final Hashtable cache = new Hashtable();

	Image2D getTexture(int id) {
		Integer key = new Integer(id);
		Image2D texture = (Image2D) cache.get(key);
		if (texture == null) {
			texture = new Image2D(Image2D.RGB, Image.createImage(16, 16));
			cache.put(key, texture);
		}
		return texture;
	}

	Group getModel(int id) {
		Integer key = new Integer(-1 - id);
		Group model = (Group) cache.get(key);
		if (model == null) {
			model = new Group();
			model.addChild(new Mesh(null, null, new Appearance()));
			cache.put(key, model);
		}
		return model;
	}

	Mesh getMesh(int id) {
		Integer key = new Integer(0x10000 + id);
		Mesh mesh = (Mesh) cache.get(key);
		if (mesh == null) {
			mesh = new Mesh(null, null, new Appearance());
			cache.put(key, mesh);
		}
		return mesh;
	}

	void clear() {
		cache.clear();
	}
}
