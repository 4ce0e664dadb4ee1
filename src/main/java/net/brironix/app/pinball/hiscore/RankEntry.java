/*
 * One row of the shown score list. toString gives, for example, "rank:3, name:player, score:1200".
 */
package net.brironix.app.pinball.hiscore;

public final class RankEntry
{
  public boolean highlighted;
  public int rank;
  public String name;
  public String score;

  @Override
  public final String toString()
  {
    return "rank:" + this.rank + ", name:" + this.name + ", score:" + this.score;
  }
}
