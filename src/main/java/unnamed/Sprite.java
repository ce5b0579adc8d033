/*
 * Abstract base for game objects that hold a short position, an active flag, a power value and the
 * Vector they belong to. Subclasses supply intersects, draw and update.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite implements Screen
{
    public short posX;
    public short posY;
    // 삭제 처리를 위한 변수
    public boolean active = true;
    public byte power = 1;
    
    public Vector list;
    
    public Sprite(Vector list)
    {
        this.list = list;
    }

    /**
     * Always deactivates the object. Types 0 and 1 add an explosion of their own type at the
     * object's position, types 2 and 4 add a type-3 explosion at the hit point, and other types
     * add nothing.
     */
    public void spawnEffect(byte objType, int hitX, int hitY)
    {
        active = false;
        switch (objType)
        {
            case 1:
            case 0:
                GameScene.actorList.addElement(new Explosion(posX, posY, objType));
                break;

            case 4:
            case 2:
                GameScene.actorList.addElement(new Explosion(hitX, hitY, (byte) 3));
                break;
        }
    }

    public boolean isActive()
    {
        return active;
    }
    
    public abstract boolean intersects(int x, int y, int w, int h);

    public byte getPower()
    {
        return power;
    }
    
    public abstract void draw(Graphics g);

    public abstract void update();

    public short getPosX() {
        return this.posX;
    }

    public short getPosY() {
        return this.posY;
    }
}
