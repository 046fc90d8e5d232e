package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class TargetCommand extends ByteCommandBase {

	private final FileAttributes target;

	public TargetCommand(Session session, long id, FileAttributes target) {
		super(session, id);
		Assert.notNull(target);
		this.target = target;
	}

	public FileAttributes getTarget() {
	  return target;
  }

	@Override
	public String getName() {
		return names[2];
	}

	@Override
	public String getParametersString() {
		return names[1] + id + names[0] + target + "";
	}

	@Override
	protected void accept(EventHandler obj) {
		((TargetCommandHandler)obj).handle(this);
	}


  private static final String[] names = {
      decrypt(toCharBuffer("")),
      decrypt(toCharBuffer("")),
      decrypt(toCharBuffer(""))
  };
  
	private static char[] toCharBuffer(String s) {
		char[] ac = s.toCharArray();
		if(ac.length == 1) ac[0] ^= 55;
		return ac;
	}

	private static String decrypt(char[] ac) {
		for(int i = 0; i < ac.length; i++) {
			char c1;
			switch(i % 5) {
        case 0:  c1 = 55; break;
        case 1:  c1 = 32; break;
        case 2:  c1 = 47; break;
        case 3:  c1 = 8;  break;
        default: c1 = 55; break;
			}
			ac[i] ^= c1;
		}
		return (new String(ac)).intern();
	}
}
