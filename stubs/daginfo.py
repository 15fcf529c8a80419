#!/usr/bin/env python3
# Stand-in for the dag info generator: reads a problem in the stand-ins' .dag format
# (see dagformat.py) and prints its information as value%key lines: the number of variables,
# the number of constraints, objective (0 for a CSP, 1 otherwise) and <name>%name.
# Usage: daginfo.py <problem>.dag
import sys

sys.dont_write_bytecode = True
import dagformat


def main(args):
    if len(args) != 1:
        sys.stderr.write("usage: daginfo.py <problem>.dag\n")
        return 2
    try:
        problem = dagformat.read(args[0])
    except (OSError, dagformat.DagError) as e:
        sys.stderr.write("%s: %s\n" % (args[0], e))
        return 1
    print("%d%%variables" % len(problem.variables))
    print("%d%%constraints" % len(problem.constraints))
    print("%d%%objective" % (0 if problem.is_csp() else 1))
    print("%s%%name" % problem.name)
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
